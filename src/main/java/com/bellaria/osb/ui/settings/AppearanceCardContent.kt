/*
 * Draws one selectable option card for an appearance mode. The card is outlined and rounded, and
 * shows the mode's label with its subtitle beneath. When selected it gets a thicker primary border
 * and a trailing check icon. The card keeps no state of its own: the caller decides which card is
 * selected and gets each click through onClick.
 */
package com.bellaria.osb.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bellaria.osb.R
import com.bellaria.osb.ui.theme.Appearance

/**
 * OutlinedCard row for the appearance picker. Selected = ring + check icon.
 */
@Composable
internal fun AppearanceCard(
    mode: Appearance,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(24.dp)
    val colors = CardDefaults.outlinedCardColors(
        containerColor = MaterialTheme.colorScheme.surface
    )
    // A selected card swaps the default outline for a 2dp primary stroke, so the selection shows
    // in the card's border as well as in the icon.
    val border = if (selected) {
        BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
    } else {
        CardDefaults.outlinedCardBorder()
    }
    // fillMaxWidth is added to the caller's modifier, so the card always spans its parent's width
    // whatever the caller passes.
    OutlinedCard(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = shape,
        colors = colors,
        border = border,
    ) {
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width the icon does not use, which pushes
            // the check icon to the trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = mode.toLabel(),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = mode.toSubtitle(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            if (selected) {
                // The description is only looked up when the icon is drawn, so screen readers
                // announce the selection on the chosen card alone.
                val checkDesc = stringResource(R.string.cd_selected)
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = checkDesc,
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
