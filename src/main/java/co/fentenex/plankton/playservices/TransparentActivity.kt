package co.fentenex.plankton.playservices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import co.fentenex.plankton.AbrPlankton
import com.google.android.gms.auth.api.signin.GoogleSignIn

class TransparentActivity : Activity() {

  private val logTag = "AbrTransparentActivity"
  private val signInRequestCode = 111

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only the sign-in request finishes this activity; other request codes leave it open.
    if (requestCode == signInRequestCode) {
      // The result task is forwarded whether sign-in succeeded or failed; its receiver decides.
      val result = GoogleSignIn.getSignedInAccountFromIntent(data)
      AbrPlankton.playServices.onSignInResult(result)
      finish()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Throws if the starting intent lacks a signInIntent extra, since the cast is not nullable.
    // A recreated activity gets the result of the sign-in it already started.
    if (savedInstanceState == null)
      startActivityForResult(intent?.extras?.get("signInIntent") as Intent, signInRequestCode)
  }
}
