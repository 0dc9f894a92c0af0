package de.selvilio.rbv.ui

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import de.selvilio.rbv.R

/**
 * A form screen with one save action on the action bar; saving finishes it.
 */
abstract class FormActivity : AppCompatActivity() {

    protected abstract fun save()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.form, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_save) {
            return super.onOptionsItemSelected(item)
        }
        save()
        finish()
        return true
    }
}
