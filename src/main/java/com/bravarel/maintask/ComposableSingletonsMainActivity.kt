package com.bravarel.maintask

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Stores the shared composable lambda instances. */
internal object ComposableSingletons {

	/** Content of the OK text button. */
	val okButtonContent: @Composable RowScope.() -> Unit =
		{ Text(text = stringResource(R.string.btn_ok)) }

	/** Title of the transfer update dialog. */
	val transferUpdateTitle: @Composable (() -> Unit) =
		{ Text(text = stringResource(R.string.transfer_update_title)) }

}
