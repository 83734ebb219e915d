/*
 * Builds the driver screen's header row, which both reads and writes the shared DriverState: its
 * two buttons switch screens by setting s.tab, and the avatar shows s.driver's name.
 */
package py.com.voltrider.conductor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import py.com.voltrider.shared.Avatar
import py.com.voltrider.shared.RoundIconButton
import py.com.voltrider.shared.VoltWordmark

// Top bar: menu button, wordmark, notifications button and the driver's avatar in a row.
@Composable
fun TopBar(s: DriverState) = Row(
    Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
) {
    // The menu button selects tab 3 by writing s.tab directly.
    RoundIconButton(Icons.Filled.Menu, { s.tab = 3 })
    // The two equal-weight spacers split the leftover width evenly, centering the wordmark between
    // the menu button and the right-hand group.
    Spacer(Modifier.weight(1f)); VoltWordmark(20); Spacer(Modifier.weight(1f))
    // badge is always true, so the badge shows whatever the state holds.
    RoundIconButton(Icons.Outlined.Notifications, { s.tab = 2 }, badge = true)
    // When s.driver is null, Avatar receives a null name.
    Spacer(Modifier.width(8.dp)); Avatar(s.driver?.name, 46.dp)
}
