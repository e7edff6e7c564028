/*
 * Hosts the navigation graph and shares the main and billing view models with its fragments
 * through the activity scope. onCreate connects the action bar to the NavController and mirrors
 * the main model's lock event onto the window. It also creates the billing model, prepares the ad
 * providers and interstitials, and starts a Remote Config fetch. The two tryToShow methods read
 * the subscription state and a Remote Config probability, so they depend on onCreate having run
 * initInterstitial.
 */
package voiceapp.faceclip.control.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import voiceapp.faceclip.R
import voiceapp.faceclip.ad.initAdsProviders
import voiceapp.faceclip.ad.initInterstitial
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.utils.lockUi
import voiceapp.faceclip.utils.unlockUi
import voiceapp.faceclip.viewmodel.MainViewModel
import voiceapp.faceclip.ad.tryToShowFilterInterstitial as showFilterInterstitial
import voiceapp.faceclip.ad.tryToShowSaveInterstitial as showSaveInterstitial

class MainActivity : AppCompatActivity() {

    // The fragments get these same instances through activityViewModels.
    private val mainViewModel: MainViewModel by viewModels()
    private val billingViewModel: BillingViewModel by viewModels()

    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        NavigationUI.setupActionBarWithNavController(this, navController)

        // A null value counts as unlocked, the same as false.
        mainViewModel.eventLockUi.observe(this) { isLocked ->
            if (isLocked == true) lockUi() else unlockUi()
        }

        // Creating the billing view model connects to billing and loads the subscription state.
        billingViewModel.eventProVersion

        initAdsProviders()
        // Must run before tryToShowFilterInterstitial and tryToShowSaveInterstitial.
        initInterstitial(
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            "Interstitial_Android",
            "R-M-XXXXXXX-X",
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            "Interstitial_Android",
            "R-M-XXXXXXX-X"
        )

        // Fetched values apply only once the fetch completes; until then getDouble reads the
        // values that were already active, or the library default.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Goes back to the previous destination when the graph has one; otherwise the activity's
     * default handling applies.
     */
    override fun onSupportNavigateUp(): Boolean =
        navController.navigateUp() || super.onSupportNavigateUp()

    // Interstitials are shown only to users known not to subscribe.
    fun tryToShowFilterInterstitial() {
        // Comparing with false means a null state shows no interstitial: either billing has not
        // answered yet, or its setup failed, as BillingTest checks.
        if (billingViewModel.eventProVersion.value == false) {
            showFilterInterstitial(Firebase.remoteConfig.getDouble("INTERSTITIAL_PROBABILITY_FILTER"))
        }
    }

    fun tryToShowSaveInterstitial() {
        if (billingViewModel.eventProVersion.value == false) {
            showSaveInterstitial(Firebase.remoteConfig.getDouble("INTERSTITIAL_PROBABILITY_SAVE"))
        }
    }
}
