package co.fentenex.plankton.playservices

interface IPlayServices {

    /**
     * Loads the data saved in the file [fileName] on Google Play Games.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun load(fileName: String)

    /**
     * Saves the data in the file [fileName] on Google Play Games, with a description.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun save(fileName: String, data: String, description: String)

    /**
     * Signs in to the Google Play Games account.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun signIn()
}
