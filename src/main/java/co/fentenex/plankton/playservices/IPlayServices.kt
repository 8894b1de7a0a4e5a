package co.fentenex.plankton.playservices

interface IPlayServices {

    /**
     * Загружает сохранённые данные из файла [fileName] в Google Play Games.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun load(fileName: String)

    /**
     * Сохраняет данные в файл [fileName] в Google Play Games, с указанием описания.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun save(fileName: String, data: String, description: String)

    /**
     * Выполняет вход в аккаунт Google Play Games.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class)
    fun signIn()
}
