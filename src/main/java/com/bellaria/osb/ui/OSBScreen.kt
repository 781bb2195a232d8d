/*
 * Draws the order board. OSBScreen collects the orders, the connection flag and the status, and
 * keeps a remembered Settings flag. In one gradient Box it stacks the header, one column per board
 * status and the part below them. It adds a sync overlay while disconnected with no orders, and
 * the Settings content over a scrim while the flag is true. Columns and the overlay go through
 * RestartBlock and TextRestartBlock, called at once with the current composer, and composeWith
 * lets those explicit-composer calls reach Kotlin composables.
 */
package com.bellaria.osb.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bellaria.osb.data.DeliveryChannel
import com.bellaria.osb.data.OCPOSOrder
import com.bellaria.osb.data.OCPOSOrderStatus
import com.bellaria.osb.ui.license.FlagStateFactory
import com.bellaria.osb.ui.theme.BgBottom
import com.bellaria.osb.ui.theme.BgMiddle
import com.bellaria.osb.ui.theme.BgTop
import com.bellaria.osb.ui.theme.ConnectedGreen
import com.bellaria.osb.ui.theme.DisconnectedRed
import com.bellaria.osb.ui.theme.OnBackground

/** The board's columns, left to right. */
private val BoardStatuses = listOf(OCPOSOrderStatus.RECEIVED, OCPOSOrderStatus.PREPARING, OCPOSOrderStatus.COMPLETED)

/** The launch screen's content: the title of [OSBScreenPart] kind 1. */
@JvmField
val LaunchTitle: @Composable () -> Unit = OSBScreenPart(1)

/** The order board: header, one column per status, footer, and Settings over it when opened. */
@Composable
fun OSBScreen(model: OSBViewModel) {
    // The by delegates read each State's value where it is used, so a new orders list, connection
    // flag or status recomposes the board.
    val orders by model.orders.collectAsStateWithLifecycle()
    val connected by model.connected.collectAsStateWithLifecycle()
    val status by model.connectionStatus.collectAsStateWithLifecycle()
    @Suppress("UNCHECKED_CAST")
    val showSettings = remember(calculation = FlagStateFactory(false)) as MutableState<Any?>
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(BgTop, BgMiddle, BgBottom)))) {
        Column(Modifier.fillMaxSize()) {
            // The header hides, animated, while Settings is open, and shows again once the flag is
            // no longer true.
            OSBScreenHeaderBar(visible = showSettings.value != true, onClick = OSBScreenFlagSetter(showSettings, 0))()
            // weight(1f) gives the columns all the height left after the header and the part below
            // them.
            Row(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                for (section in BoardStatuses) {
                    // Each column keeps the orders of its own status in list order, so an order
                    // with any other status, such as NONE, appears in no column. The copy is an
                    // ArrayList because RestartBlock holds it as a Serializable.
                    val list = ArrayList(orders.filter { it.orderStatus == section })
                    // RestartBlock classId 0 draws OrderStatusSection through its
                    // explicit-composer overload, called at once with this composer. weight(1f)
                    // makes the three columns equal in width.
                    RestartBlock(section, list, Modifier.weight(1f), 0, 0)(currentComposer, 0)
                }
            }
            OSBScreenPart(0)()
        }
        // Until the first snapshot lands, the connection status shows over the empty board.
        if (!connected && orders.isEmpty()) {
            // TextRestartBlock classId 0 draws SyncProgressOverlay with status as its text,
            // dimming the board.
            TextRestartBlock(0, 0, status).invoke(currentComposer, 0)
        }
        if (showSettings.value == true) {
            // Declared last in the Box, so the 60% black scrim covers the whole board, header
            // included, and centres the Settings content.
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
                // Screens at least 600 dp wide get kind 0 and narrower ones kind 1; for example,
                // 800 dp picks 0 and 411 dp picks 1.
                OSBScreenContent(model, showSettings, if (LocalConfiguration.current.screenWidthDp >= 600) 0 else 1)()
            }
        }
    }
}

/** The board's title row; its gear opens Settings. */
@Composable
fun HeaderBar(visible: Boolean, onClick: () -> Unit) {
    AnimatedVisibility(visible) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("ORDER STATUS", style = MaterialTheme.typography.displayLarge, color = OnBackground, modifier = Modifier.weight(1f))
            IconButton(onClick = onClick) {
                Icon(Icons.Filled.Settings, contentDescription = "Settings", tint = OnBackground)
            }
        }
    }
}

/** The connection dot and status line under the board. */
@Composable
fun FooterBar() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so under the
    // activity this is the same model the board reads.
    val model: OSBViewModel = viewModel()
    val connected by model.connected.collectAsStateWithLifecycle()
    // Kept as the State object itself, not its value, and handed to OSBScreenItem kind 1.
    val status = model.connectionStatus.collectAsStateWithLifecycle()
    Row(Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(10.dp).background(if (connected) ConnectedGreen else DisconnectedRed, CircleShape))
        Spacer(Modifier.width(8.dp))
        Column(content = OSBScreenItem(1, status))
    }
}

/** One status column: its title, then its orders, oldest first. */
@Composable
fun OrderStatusSection(status: OCPOSOrderStatus, orders: List<OCPOSOrder>, modifier: Modifier) {
    // testTag uses the status name, for example PREPARING, so tests can find a column.
    Column(modifier.fillMaxHeight().padding(12.dp).testTag(status.name)) {
        Text(status.displayName, style = MaterialTheme.typography.titleMedium, color = OnBackground)
        Spacer(Modifier.height(12.dp))
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            for (order in orders) {
                // Keys each card by orderId, so its composition state follows the order, not its
                // slot, when other orders are added or removed above it.
                key(order.orderId) {
                    AnimatedVisibility(visible = true, content = OSBScreenItem(0, order))
                }
            }
        }
    }
}

/** Runs [content] with an explicit [composer], as compiled callers pass it. */
@Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
internal fun composeWith(composer: Composer, changed: Int = 0, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, changed)

/** [OrderStatusSection] with an explicit composer, as its restart block [RestartBlock] calls it. */
@Suppress("UNCHECKED_CAST")
fun OrderStatusSection(status: OCPOSOrderStatus, orders: ArrayList<*>, modifier: Modifier, composer: Composer, changed: Int) =
    composeWith(composer, changed) { OrderStatusSection(status, orders as List<OCPOSOrder>, modifier) }

/** An order: its number, the customer's name, and the delivery channel where it has one. */
@Composable
fun OrderNameCard(order: OCPOSOrder) {
    // A provider id found in DeliveryChannel.catalog gives the catalog's name. Otherwise
    // deliveryProviderName is used, and when both are absent no channel line is drawn.
    val channel = order.deliveryProviderId?.let { DeliveryChannel.catalog[it]?.first } ?: order.deliveryProviderName
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = BgTop.copy(alpha = 0.85f))) {
        Column(Modifier.padding(16.dp)) {
            // The title is the order number, or the customer name when the number is blank. The
            // name gets its own line only when both are set, so it is never shown twice.
            Text(order.orderNumber.ifBlank { order.customerName }, style = MaterialTheme.typography.titleLarge, color = OnBackground)
            if (order.orderNumber.isNotBlank() && order.customerName.isNotBlank()) {
                Text(order.customerName, style = MaterialTheme.typography.bodyLarge, color = OnBackground)
            }
            if (channel != null) {
                Text(channel, style = MaterialTheme.typography.bodyMedium, color = OnBackground.copy(alpha = 0.75f))
            }
        }
    }
}

/** Dims the board and shows [text] with a spinner while it syncs. */
@Composable
fun SyncProgressOverlay(text: String) {
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = OnBackground)
            Spacer(Modifier.height(16.dp))
            Text(text, color = OnBackground, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/** Lays [content] out for a 1280 dp wide panel, whatever the screen's size and density. */
@Composable
fun ScaledForPanelResolution(content: @Composable () -> Unit) {
    val density = LocalDensity.current
    // The ratio of the screen's width to 1280 dp. A 1920 dp wide screen gives 1.5, so a density of
    // 2.0 becomes 3.0 and 1280 dp of layout spans the whole width.
    val scale = LocalConfiguration.current.screenWidthDp / 1280f
    // fontScale is kept, so the user's text size setting still applies on top of the scaling.
    CompositionLocalProvider(LocalDensity provides Density(density.density * scale, density.fontScale), content = content)
}

/** The launch screen (LaunchScreenKt), callable from Kotlin. */
@Composable
fun LaunchScreen() = LaunchScreenKt.LaunchScreen(0, currentComposer)

/** A full-size surface in [color], for LaunchScreenKt. */
@Composable
@JvmName("BrandSurface")
fun BrandSurface(color: Color, content: @Composable () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = color, content = content)
}
