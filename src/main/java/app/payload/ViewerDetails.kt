/*
 * Viewer's name and email with qualaro_version and device OS, model and OS version, all required
 * strings; toString prints each one.
 */
package app.payload

data class ViewerDetails(
    val name: String,
    val email: String,
    val qualaro_version: String,
    val device_os: String,
    val device_model: String,
    val device_os_version: String,
){
    override fun toString(): String {
        return "ViewerDetails(name=$name, email=$email, qualaro_version=$qualaro_version, device_os=$device_os, device_model=$device_model, device_os_version=$device_os_version)"
    }
}
