/*
 * Inflates five generated view bindings with Robolectric and checks one view reached through each,
 * so a layout that stops inflating or loses one of these ids fails here.
 */
package de.selvilio.rbv.databinding

import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import de.selvilio.rbv.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    @Test
    fun eachLayoutInflatesThroughItsBinding() {
        // The application context is wrapped in AppTheme so that theme attributes used by the
        // layouts resolve while inflating.
        val inflater = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        assertNotNull(ActivityCardFormBinding.inflate(inflater).cardFormNotesLayout)
        assertNotNull(ActivityCollectionOrPackFormBinding.inflate(inflater).collectionOrPackEmoji)
        assertNotNull(ActivityInformationBinding.inflate(inflater).recLicenses)
        // The wait dialog's dots are an included layout, reached through its own nested binding.
        assertNotNull(DiaWaitBinding.inflate(inflater).diaWaitDots.waitDotYellow)
        assertNotNull(WaitDotsBinding.inflate(inflater).waitDotBlue)
    }
}
