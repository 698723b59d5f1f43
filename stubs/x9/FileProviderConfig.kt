// Stand-in for the image picker library's file provider setting.
package x9

data class FileProviderConfig(val enabled: Boolean, val authority: String)
