/*
 * Shared click listener whose handler ignores every click.
 */
package com.galvalio.imagesearch.ui.search

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
