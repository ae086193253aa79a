package uy.com.branovio.blockapp.models

data class App(var name: String,
               var packageName: String,
               var selectedForBlock: Boolean = false) {

    /**
     * Name and selection flag are ignored, so entries sharing a package are equal.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? App)?.packageName == packageName
    }

    // Equality is by package name only, so the hash must be too
    override fun hashCode(): Int {
        return packageName.hashCode()
    }
}
