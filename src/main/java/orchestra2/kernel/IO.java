/*
 * println writes to standard output; showMessage opens a dialog when modal is set and prints
 * otherwise.
 */
package orchestra2.kernel;

import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Console and dialog output, and number formatting.
 */
public class IO
{

	public static boolean modal = true, showprogress;

	public static void println(String s)
	{
		System.out.println(s);
	}

	public static void showMessage(String s)
	{
		if (modal)
		{
			JOptionPane.showMessageDialog(null, s);
		}
		else
		{
			println(s);
		}
	}

	public static void showMessage(Exception e)
	{
		showMessage(e.getMessage());
	}

	public static String format(double v, int width, int nrDigits, char dotcom)
	{
		// Locale.ROOT fixes '.' as the decimal mark before it is swapped; format(1234.5, 10, 2,
		// ',') gives 1,23E+03 padded on the left to 10 characters.
		return String.format(Locale.ROOT, "%" + width + "." + nrDigits + "E", v).replace('.', dotcom);
	}

	public static String format(String s, int width)
	{
		// Right-aligned to width, and a longer string is not cut.
		return String.format("%" + width + "s", s);
	}
}
