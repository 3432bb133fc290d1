package com.galvalio.imagesearch.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem

import com.google.android.material.navigation.NavigationView

/*
The menu click will be handled by the first OnNavigationItemSelectedListener which returns true, and
won't be handled by the rest of the listeners

If the original listener doesn't handle the item, menuItemNotHandledListener gets it as a fallback.
 */

class SKNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NavigationView(context, attrs, defStyleAttr), NavigationView.OnNavigationItemSelectedListener {
    private var originalListener: NavigationView.OnNavigationItemSelectedListener? = null
    var menuItemNotHandledListener: NavigationView.OnNavigationItemSelectedListener? = null
    /**
     * Saves the caller's listener and registers this view instead, so every selection runs through
     * the chain below.
     */
    override fun setNavigationItemSelectedListener(listener: NavigationView.OnNavigationItemSelectedListener?) {
        originalListener = listener
        super.setNavigationItemSelectedListener(this)
    }

    /**
     * The fallback is asked only when originalListener is null or returns false. False means
     * neither listener handled the item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (originalListener?.onNavigationItemSelected(item) != true) {
            if (menuItemNotHandledListener?.onNavigationItemSelected(item) != true) {
                return false
            }
        }
        return true
    }

    /**
     * Sends an item through the same listener chain from code rather than from a user tap.
     */
    fun selectMenu(id: Int): Boolean {
        val item = menu.findItem(id)
        if (originalListener?.onNavigationItemSelected(item) != true) {
            if (menuItemNotHandledListener?.onNavigationItemSelected(item) != true) {
                return false
            }
        }
        return true
    }
}
