/*
 * A data class naming a transformation, its server endpoint and whether latents are used; equality
 * compares all three fields.
 */
package voiceapp.faceclip.model

data class Transformation(
    val name: String,
    val serverUrl: String = "http://api-server.example:5111/predict",
    val useLatents: Boolean = true
)
