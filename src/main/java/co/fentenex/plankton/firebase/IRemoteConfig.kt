package co.fentenex.plankton.firebase

/**
 * Access to remote configuration values, declared to throw reflection exceptions.
 */
interface IRemoteConfig {

    /**
     * Задаёт минимальный интервал между загрузками удалённой конфигурации через [fetchRemoteConfig].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun setRemoteConfigMinimumFetchInterval(interval: Long)

    /**
     * Загружает удалённую конфигурацию.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun fetchRemoteConfig()

    /**
     * Возвращает значение удалённой конфигурации по ключу [key] или [defaultValue].
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun getRemoteConfigValue(key: String, defaultValue: String): String
}
