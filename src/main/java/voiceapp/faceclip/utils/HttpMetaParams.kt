package voiceapp.faceclip.utils

//----------------------------------------------------------------------------------------------------------------------

data class HttpMetaParams(
    val deviceLang: String,
    val platform: String,
    val appInstanceId: String,
)

//----------------------------------------------------------------------------------------------------------------------
