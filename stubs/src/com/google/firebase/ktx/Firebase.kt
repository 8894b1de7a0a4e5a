// Stand-in for Firebase's ktx entry point (Firebase's servers cannot be reached here).
package com.google.firebase.ktx

object Firebase
