// Stand-in for the Firebase ktx entry object (Google's service, not available here).
package com.google.firebase.ktx

object Firebase
