/*
 * Swaps screens by hiding the shown fragment and showing the destination's, keeping one fragment
 * per destination. Each call runs one transaction at once: find the destination's fragment by tag,
 * hide the current one, add or show the target and make it primary. The primary fragment is what
 * the next call reads as current, so the order of calls follows the user's navigation.
 */
package com.galvalio.imagesearch.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * A FragmentNavigator that hides the shown fragment and shows the destination's instead of
 * replacing it, so every screen keeps its state and sees onHiddenChanged. Each destination's
 * fragment is created once and tagged with the destination id.
 */
@Navigator.Name("keep_state_fragment")
class KeepStateNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // The destination id as text is the tag that finds this destination's fragment on later
        // visits.
        val tag = destination.id.toString()
        val transaction = manager.beginTransaction()
        val current = manager.primaryNavigationFragment
        var fragment = manager.findFragmentByTag(tag)
        // Navigating to the destination already shown hides nothing and just shows it again.
        if (current != null && current != fragment) {
            transaction.hide(current)
        }
        if (fragment == null) {
            fragment = manager.fragmentFactory.instantiate(context.classLoader, destination.className)
            // args apply only on first creation; later navigations to the same destination do not
            // pass new args.
            fragment.arguments = args
            transaction.add(containerId, fragment, tag)
        } else {
            transaction.show(fragment)
        }
        // Marking the fragment primary lets the next navigate find it as the one to hide.
        transaction.setPrimaryNavigationFragment(fragment)
        transaction.setReorderingAllowed(true)
        // commitNow runs the transaction at once, so a navigate straight after already sees the
        // new primary fragment.
        transaction.commitNow()
        return destination
    }
}
