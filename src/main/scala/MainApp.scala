/*
 * Runs one dated job: it configures DMCSpark from the first argument, logs around
 * UCG_UTG_rand.runTask, then advances the "date" parameter and finishes. Any Exception goes to
 * errorWork and is printed, not rethrown.
 */
import kz.dmc.packages.enums.DMCStatuses
import kz.dmc.packages.spark.DMCSpark

object MainApp {

  def main(args: Array[String]): Unit = {

    try {
      // The session is opened here, before UCG_UTG_rand is first used, because that object reads
      // getSparkSession when it initializes.
      DMCSpark
        .get(getClass)
        .setParams(args(0))
        .startWork()
        .getSparkSession("UCG_UTG_rand_" + DMCSpark.get.getAppParam("date").getAsString)

      DMCSpark.get.computingLog(DMCStatuses.COMPUTING_INFO, "Расчет UCG_UTG_rand начат")

      /** * Calculation ** */
      UCG_UTG_rand.runTask()

      DMCSpark.get.computingLog(DMCStatuses.COMPUTING_INFO, "Расчет UCG_UTG_rand закончен")
      DMCSpark.get
        .setNextIncrementParam("date")
        .createValidationInfo("date")
        .finishWork()
    }
    catch {
      case e: Exception =>
        DMCSpark.get.errorWork(e.getLocalizedMessage)
        e.printStackTrace()
    }
  }
}
