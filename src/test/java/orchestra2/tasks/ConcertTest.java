/*
 * Runs whole concerts in a temporary directory holding copies of the example's calculator, input
 * and output files. Each concert declares three nodes in set cells and calculator acid, followed
 * by the tasks under test. One group of tests runs through ConcertBase in this process and checks
 * the Data rows of output.dat, file actions and a closed output. The other group starts a separate
 * JVM on ConcertBase's main and checks version and help output, a full run, and the NaN case. That
 * case must dump the node and end before the later FileTask runs.
 */
package orchestra2.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import orchestra2.kernel.IO;

/** Runs concerts on copies of the example's files, named by absolute paths. */
class ConcertTest
{
  @TempDir
  Path dir;

  /**
   * Reads input.dat into cells, solves them with acid on %d threads and writes them to output.dat.
   */
  static final String SOLVE = "<InputTask Name='read'><File>@input.dat</File><Nodes>cells</Nodes></InputTask>"
      + "<CalculateTask Name='solve'><Calculator>acid</Calculator><Nodes>cells</Nodes><Threads>%d</Threads></CalculateTask>"
      + "<OutputTask Name='write'><File>@output.dat</File><Nodes>cells</Nodes></OutputTask>";

  Path concert(String tasks) throws Exception
  {
    for (String f : new String[]{"acid.inp", "input.dat", "output.dat"})
      Files.copy(Path.of("example", f), dir.resolve(f), StandardCopyOption.REPLACE_EXISTING);
    Path concert = dir.resolve("concert.xml");
    Files.writeString(concert, ("<Concert><Nodes Name='cells' Count='3'/><Calculator Name='acid' File='@acid.inp'/>"
        + tasks + "</Concert>").replace("@", dir + "/"));
    return concert;
  }

  ConcertBase run(String tasks) throws Exception
  {
    IO.modal = false;
    ConcertBase c = new ConcertBase();
    c.readFromXML(null, concert(tasks).toString());
    c.run();
    return c;
  }

  /** The Data: lines of output.dat, as rows of numbers. */
  double[][] output() throws Exception
  {
    // Keeps only lines starting with "Data:", drops that prefix and splits the rest on whitespace
    // into numbers.
    return Files.readAllLines(dir.resolve("output.dat")).stream().filter(l -> l.startsWith("Data:"))
        .map(l -> java.util.Arrays.stream(l.substring(5).trim().split("\\s+")).mapToDouble(Double::parseDouble).toArray())
        .toArray(double[][]::new);
  }

  @ParameterizedTest
  @ValueSource(ints = {1, 2})
  void solvesEveryNodeFromInputToOutput(int threads) throws Exception
  {
    run(String.format(SOLVE, threads));
    double[][] rows = output();
    assertEquals(3, rows.length);
    for (int i = 0; i < 3; i++)
      assertArrayEquals(new double[]{1e-3 / Math.pow(10, i), 11 - i}, rows[i], 1e-4);
  }

  @Test
  void fileTasksRemoveAndCreate() throws Exception
  {
    Files.writeString(dir.resolve("old.dat"), "x");
    run("<FileTask Name='rm' File='@old.dat' Action='remove'/><FileTask Name='mk' File='@new.dat' Action='create'/>");
    assertFalse(Files.exists(dir.resolve("old.dat")));
    assertTrue(Files.exists(dir.resolve("new.dat")));
  }

  @Test
  void closedOutputTakesNoMoreWrites() throws Exception
  {
    // CloseTask closes write after it has run once.
    ConcertBase c = run(String.format(SOLVE, 1) + "<CloseTask Name='done'><SubTask>write</SubTask></CloseTask>");
    String written = Files.readString(dir.resolve("output.dat"));
    // perform on the closed task returns true with a null runner and leaves the file unchanged.
    assertTrue(c.allTasks.get("write").perform(null));
    assertEquals(written, Files.readString(dir.resolve("output.dat")));
  }

  String main(String... args) throws Exception
  {
    // Builds a command that runs this JVM on the test classpath with ConcertBase as the main
    // class, followed by args.
    String[] cmd = new String[args.length + 4];
    cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = ConcertBase.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // A non-zero exit fails the test and shows the combined output.
    assertEquals(0, p.waitFor(), out);
    return out;
  }

  @Test
  void mainPrintsVersionHelpAndRunsAConcert() throws Exception
  {
    assertTrue(main("-version").contains(ConcertBase.version));
    assertTrue(main("-help").contains("-nomodal"));
    main("-nomodal", concert(String.format(SOLVE, 1)).toString());
    assertEquals(3, output().length);
  }

  @Test
  void nanInputDumpsTheNodeAndEndsTheRun() throws Exception
  {
    Path concert = concert(String.format(SOLVE, 1) + "<FileTask Name='mk' File='@after.dat' Action='create'/>");
    // The first row holds NaN for Na.
    Files.writeString(dir.resolve("input.dat"), "Var: Na\nData: NaN\nData: 1\nData: 1\n");
    main("-nomodal", concert.toString());
    assertTrue(Files.exists(dir.resolve("celldump.dat")));
    // The dump file appears, and the FileTask after the calculation never runs, yet main still
    // exits with 0.
    assertFalse(Files.exists(dir.resolve("after.dat")));
  }
}
