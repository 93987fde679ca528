/*
 * Newton-Raphson over every Uneq. Each iteration reads the unknowns and equation values, builds a
 * forward-difference Jacobian, solves J·dx = -f by Gaussian elimination with partial pivoting, and
 * applies dx. It returns true on convergence, and false on cancel, a zero pivot, a non-finite step
 * or after 50 iterations. With no Uneqs, the first iteration counts as converged.
 */
package orchestra2.calculator;

import java.util.ArrayList;

import orchestra2.kernel.StopFlag;
import orchestra2.parser.Var;

/**
 * Solves all equations of a calculator together by Newton-Raphson.
 */
public class UneqGroup
{
  public ArrayList<Uneq> uneqs = new ArrayList<>();

  public boolean solve(StopFlag stop)
  {
    int n = uneqs.size();
    double[] x = new double[n];
    double[] f = new double[n];
    double[][] a = new double[n][n + 1];   // Jacobian with -f as last column
    for (int iteration = 0; iteration < 50; iteration++)
    {
      if (stop != null && stop.cancelled) return false;
      for (int i = 0; i < n; i++)
      {
        x[i] = uneqs.get(i).unknown.getValue();
        f[i] = uneqs.get(i).equation.getValue();
      }
      for (int j = 0; j < n; j++)
      {
        Var u = uneqs.get(j).unknown;
        // The step is relative for large values: x=1000 gives h=1e-5, while x=0.01 gives h=1e-8.
        double h = 1e-8 * Math.max(1, Math.abs(x[j]));
        u.setValue(x[j] + h);
        for (int i = 0; i < n; i++) a[i][j] = (uneqs.get(i).equation.getValue() - f[i]) / h;
        // Restoring the unknown makes each column perturb exactly one unknown.
        u.setValue(x[j]);
      }
      for (int i = 0; i < n; i++) a[i][n] = -f[i];
      for (int k = 0; k < n; k++)
      {
        int p = k;
        // The pivot is the row with the largest absolute value in column k, swapped in by
        // reference.
        for (int i = k + 1; i < n; i++) if (Math.abs(a[i][k]) > Math.abs(a[p][k])) p = i;
        double[] row = a[k];
        a[k] = a[p];
        a[p] = row;
        if (a[k][k] == 0) return false;
        for (int i = k + 1; i < n; i++)
        {
          double m = a[i][k] / a[k][k];
          for (int j = k; j <= n; j++) a[i][j] -= m * a[k][j];
        }
      }
      for (int k = n - 1; k >= 0; k--)
      {
        // Back substitution leaves the solution dx in column n.
        for (int j = k + 1; j < n; j++) a[k][n] -= a[k][j] * a[j][n];
        a[k][n] /= a[k][k];
      }
      boolean converged = true;
      for (int i = 0; i < n; i++)
      {
        double dx = a[i][n];
        if (!Double.isFinite(dx)) return false;
        // The tolerance is relative: for x=1e6 convergence needs |dx| < 1e-4. Every unknown must
        // meet it in the same iteration.
        converged &= Math.abs(dx) < 1e-10 * Math.max(1, Math.abs(x[i]));
        uneqs.get(i).unknown.setValue(x[i] + dx);
      }
      if (converged) return true;
    }
    return false;
  }
}
