package co.fentenex.plankton.firebase

/**
 * Access to remote configuration values, declared to throw reflection exceptions.
 */
interface IRemoteConfig {

    /**
     * Sets the minimum interval between fetches of the remote config through [fetchRemoteConfig].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun setRemoteConfigMinimumFetchInterval(interval: Long)

    /**
     * Fetches the remote config.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun fetchRemoteConfig()

    /**
     * Returns the remote config value of [key], or [defaultValue].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun getRemoteConfigValue(key: String, defaultValue: String): String
}
