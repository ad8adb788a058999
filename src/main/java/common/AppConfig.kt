package common

/**
 * App-wide settings and state. baseUrl is the API server (stubs/server on this machine by default).
 */
object AppConfig {
    var baseUrl = "http://127.0.0.1:8086/"
    var hotStylesLoaded = false
    var tabIndex = 0
    var loginMode = 2

    /** The app id that WeChat sign-in registers with; none is issued to this build. */
    var wxAppId = ""
}
