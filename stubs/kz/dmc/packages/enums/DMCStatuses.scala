// Stand-in for the maker's kz.dmc.packages framework.
package kz.dmc.packages.enums

object DMCStatuses extends Enumeration {
  val COMPUTING_INFO = Value
}
