/*
 * User name and email, both required; nested in TrackEvent as userDet.
 */
package app.payload

data class UserDetails(
   val userName:String,
   val userEmail:String
){
    override fun toString(): String {
        return "UserDetBlynk(userName=$userName, userEmail=$userEmail)"
    }
}
