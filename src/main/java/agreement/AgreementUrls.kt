package agreement

import common.AppConfig

/**
 * The agreement pages, served by the API server.
 */
object AgreementUrls {
    fun getRegisterUrl(): String = AppConfig.baseUrl + "agreement/register"

    fun getPrivacyUrl(): String = AppConfig.baseUrl + "agreement/privacy"

    fun vipAgreementUrl(): String = AppConfig.baseUrl + "agreement/vip"
}
