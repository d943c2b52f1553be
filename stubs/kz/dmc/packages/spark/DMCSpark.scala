// Stand-in for the maker's kz.dmc.packages framework: the job's runner, on a local Spark session.
package kz.dmc.packages.spark

import java.time.LocalDate
import java.util.{LinkedHashMap => JMap}

import com.fasterxml.jackson.databind.ObjectMapper
import kz.dmc.packages.enums.DMCStatuses
import org.apache.hadoop.fs.Path
import org.apache.spark.sql.SparkSession

class DMCParam(value: String) {
  def getAsString: String = value
  def getAsLocalDate: LocalDate = LocalDate.parse(value)
}

class DMCSpark {
  private val json = new ObjectMapper
  private var params, started: JMap[String, String] = _
  private var spark: SparkSession = _

  /** JSON: "date" (yyyy-MM-dd), "source" and "target" folders. */
  def setParams(text: String): DMCSpark = {
    params = json.readValue(text, classOf[JMap[String, String]])
    started = new JMap(params)
    this
  }

  def getAppParam(name: String) = new DMCParam(params.get(name))

  def startWork(): DMCSpark = { println("Work started"); this }

  def computingLog(status: DMCStatuses.Value, message: String): Unit = println(s"$status: $message")

  def getSparkSession(name: String): DMCSpark = {
    spark = SparkSession.builder.master("local[*]").appName(name).getOrCreate()
    this
  }

  def getSparkSession: SparkSession = spark

  def getRootDataSourcePath(table: String): String = params.get("source") + "/" + table.replace('.', '/')

  def getRootSavePath: String = params.get("target").stripSuffix("/") + "/"

  def mergeParquetFilesInFolder(folder: String): Unit = {
    val merged = new Path(folder + "_merged")
    spark.read.parquet(folder).coalesce(1).write.mode("overwrite").parquet(merged.toString)
    val fs = merged.getFileSystem(spark.sparkContext.hadoopConfiguration)
    fs.delete(new Path(folder), true)
    fs.rename(merged, new Path(folder))
  }

  def setNextIncrementParam(name: String): DMCSpark = {
    params.put(name, getAppParam(name).getAsLocalDate.plusDays(1).toString)
    this
  }

  def createValidationInfo(name: String): DMCSpark = { println(s"Completed $name ${started.get(name)}"); this }

  /** The next run's args(0). */
  def finishWork(): Unit = println(json.writeValueAsString(params))

  def errorWork(message: String): Unit = System.err.println(s"Work failed: $message")
}

object DMCSpark {
  private var runner: DMCSpark = _

  def get(cls: Class[_]): DMCSpark = { runner = new DMCSpark; runner }

  def get: DMCSpark = runner
}
