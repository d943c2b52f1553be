/*
 * Randomly splits the subscribers activated on the run date into UCG, about 15%, and UTG, the
 * rest. It reads the subscriber dimension, filters by activation day, account type and status, and
 * shuffles the rows. It takes the first 15% as UCG and subtracts them to get UTG. It then writes
 * both groups, tagged in ugroup, to a folder named by the date and merges that folder's parquet
 * files.
 */
import kz.dmc.packages.datetime.DMCDateTimeUtils
import kz.dmc.packages.spark.DMCSpark
import org.apache.spark.sql.{Column, SparkSession}
import org.apache.spark.sql.functions._

object UCG_UTG_rand {
  val stg_name: String = getClass.getSimpleName
  val spark: SparkSession = DMCSpark.get.getSparkSession

  import spark.implicits._

  //Функция для вычета стандарт отколенения
  def stddev(col: Column): Column = sqrt(avg(col * col) - avg(col) * avg(col))

  def runTask() = {
    val vdate = DMCSpark.get.getAppParam("date").getAsLocalDate.format(DMCDateTimeUtils.format_2)

    //ТАБЛИЦА СО ВСЕМИ АБОНЕНТАМИ ЗА ИСТОРИЮ
    spark
      .read
      .parquet(DMCSpark.get.getRootDataSourcePath("biis.dim_subscriber"))
      .createOrReplaceTempView("df")

    // The bounds are the run date and the next day, compared as strings against the first ten
    // characters of the key, so only one calendar day is kept.
    val dfRandom = spark.sql(
      s"""
        select subs_key, ban_key, subs_activation_date_key from df
        where substring(subs_activation_date_key,1,10) >= '${vdate}' and
        substring(subs_activation_date_key,1,10) < '${DMCSpark.get.getAppParam("date").getAsLocalDate.plusDays(1).format(DMCDateTimeUtils.format_2)}' and
        account_type_key in (13,113,37,39,131,41) and
        curr_dw_status in ("A","S")
        """).orderBy(rand())

    //АБОНЕНТЫ ПОДКЛЮЧЕННЫЕ ЗА ДЕНЬ В СЛУЧАЙНОМ ПОРЯДКЕ С РАЗБИВКОЙ
    dfRandom.createOrReplaceTempView("dfRandom")
    val number = dfRandom.count()
    // The share is rounded down, so 1000 rows give 150 and 6 rows give 0.9, which becomes 0 and
    // leaves UCG empty.
    val f15 = BigDecimal(number * 0.15).setScale(0, BigDecimal.RoundingMode.DOWN).toLong
    // UCG - 15%
    val ucg = spark.sql(
      s"""
          select subs_key, ban_key, subs_activation_date_key
          from dfRandom""").limit(f15.toInt).cache()
    // UTG - 85%
    val utg = dfRandom.except(ucg)

        ucg.select($"subs_key",$"ban_key",$"subs_activation_date_key",lit("UCG").as("ugroup") )
          .union(
            utg.select($"subs_key",$"ban_key",$"subs_activation_date_key",lit("UTG").as("ugroup"))
          )
          .write.mode("overwrite")
          .parquet(s"${DMCSpark.get.getRootSavePath}${DMCSpark.get.getAppParam("date").getAsLocalDate.format(DMCDateTimeUtils.format_3)}")

        DMCSpark.get.mergeParquetFilesInFolder(s"${DMCSpark.get.getRootSavePath}${DMCSpark.get.getAppParam("date").getAsLocalDate.format(DMCDateTimeUtils.format_3)}")
  }
}
