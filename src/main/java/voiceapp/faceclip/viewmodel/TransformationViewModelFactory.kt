/*
 * Builds a TransformationViewModel that carries a picture URI and the Application, so a
 * ViewModelProvider can create a model that needs constructor arguments.
 */
package voiceapp.faceclip.viewmodel

import android.app.Application
import android.net.Uri

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Factory that instantiates a [TransformationViewModel]. */
@Suppress("UNCHECKED_CAST")
class TransformationViewModelFactory(private val pictureUri: Uri, private val app: Application) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any class not assignable from TransformationViewModel is rejected here, which is what
        // lets the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(TransformationViewModel::class.java))
            throw IllegalArgumentException("Unknown ViewModel class")
        return TransformationViewModel(pictureUri, app) as T
    }

}
