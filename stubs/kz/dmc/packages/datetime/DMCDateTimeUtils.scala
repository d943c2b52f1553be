// Stand-in for the maker's kz.dmc.packages framework.
package kz.dmc.packages.datetime

import java.time.format.DateTimeFormatter

object DMCDateTimeUtils {
  val format_2: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
  val format_3: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")
}
