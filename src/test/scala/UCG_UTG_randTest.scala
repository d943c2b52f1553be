/*
 * Runs the job's entry point on a local Spark session against parquet written to a temporary
 * folder and captures its stdout. It then checks the output folder, the UCG/UTG split of
 * subscriber keys and the printed next-run parameters, and separately checks the stddev helper.
 */
import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import kz.dmc.packages.spark.DMCSpark
import org.apache.spark.sql.functions.col
import org.junit.Assert._
import org.junit.Test

class UCG_UTG_randTest {
  private val spark = DMCSpark.get(getClass).getSparkSession("test").getSparkSession
  /**
   * JUnit builds a new instance for each test, so each test gets its own temporary folder, and an
   * "out" folder left by one test is never seen by another.
   */
  private val dir = Files.createTempDirectory("ucg")
  import spark.implicits._

  private def run(source: String): String = {
    val out = new ByteArrayOutputStream
    Console.withOut(out)(MainApp.main(Array(s"""{"date":"2026-12-01","source":"$source","target":"$dir/out"}""")))
    out.toString
  }

  @Test def splitsTheDaysEligibleSubscribers(): Unit = {
    // Keys 1 to 21 share the run date, type 41 and status "S". Keys 22 to 25 each change only the
    // date, the type or the status, and the assertions expect none of them in the output.
    val rows = (1 to 21).map((_, "2026-12-01 10:00", 41, "S")) ++
      Seq((22, "2026-11-30 23:59", 13, "A"), (23, "2026-12-02 00:00", 13, "A"), (24, "2026-12-01", 14, "A"), (25, "2026-12-01", 13, "C"))
    rows.map(r => (r._1, 0, r._2, r._3, r._4)).toDF("subs_key", "ban_key", "subs_activation_date_key", "account_type_key", "curr_dw_status")
      .write.parquet(s"$dir/biis/dim_subscriber")
    val out = run(dir.toString)
    val folder = s"$dir/out/20261201"
    assertEquals(1, new File(folder).list.count(_.endsWith(".parquet")))
    val keys = spark.read.parquet(folder).as[(Int, Int, String, String)].collect.groupBy(_._4).mapValues(_.map(_._1))
    // The 21 eligible keys split as 3 UCG and 18 UTG.
    assertEquals((3, 18), (keys("UCG").length, keys("UTG").length))
    assertEquals((1 to 21).toSet, (keys("UCG") ++ keys("UTG")).toSet)
    assertTrue(out.contains(s"""{"date":"2026-12-02","source":"$dir","target":"$dir/out"}"""))
  }

  @Test def failedRunWritesNothingAndKeepsTheDate(): Unit = {
    // If no "date" appears in the output, the next-run parameters were never printed.
    assertFalse(run(s"$dir/missing").contains("\"date\""))
    assertFalse(new File(s"$dir/out").exists)
  }

  @Test def stddevIsThePopulationStandardDeviation(): Unit =
    // This is the population form, which divides by n: the mean is 5, the squared deviations sum
    // to 32, and the square root of 32/8 is 2. The sample form would give about 2.14.
    assertEquals(2.0, Seq(2.0, 4, 4, 4, 5, 5, 7, 9).toDF("x").select(UCG_UTG_rand.stddev(col("x"))).as[Double].first, 1e-9)
}
