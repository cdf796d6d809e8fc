/*
 * Draws a floating in-game HUD over the safe-drawing area and picks a portrait or landscape layout
 * from the space it is given. Both layouts build one PlayerCell per player and place an exit
 * button and a "more" menu. Each cell draws a ring or countdown arc around the avatar, a badge,
 * ball dots and a score pill, and reports taps as the player's id. The menu reads the sound and
 * vibration flags from GameFeedbackSettings and writes the flipped value through
 * GameFeedbackPrefs, which comes from Koin. nameInitials is a plain helper that turns a name into
 * the short badge text.
 */
package ir.braranix.app.features.game.presentation.hud

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PowerSettingsNew
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.AppAvatar
import ir.braranix.app.coreui.designsystem.glass.AppGlassQuality
import ir.braranix.app.coreui.designsystem.glass.AppGlassStyle
import ir.braranix.app.coreui.designsystem.glass.LocalAppGlassQuality
import ir.braranix.app.coreui.designsystem.menu.AppDropdownMenu
import ir.braranix.app.coreui.haptics.GameFeedbackSettings
import ir.braranix.app.coreui.sound.SilenceMenuMusicWhileInGame
import ir.braranix.app.coreui.sound.rememberPopClick
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.features.settings.data.GameFeedbackPrefs
import org.koin.compose.koinInject

/**
 * Public layout sizes; within this file only HudRailWidth is read, as the fixed width of each
 * landscape PlayerColumn.
 */
val HudRailWidth = 72.dp
val HudTopHeight = 88.dp
val HudBottomHeight = 120.dp

private val ExitRed = Color(0xFFFF6B6B)

/**
 * HUD بازی کناری و شناور.
 *  • لندسکیپ: بازیکن‌ها در یک یا دو ستون CENTER-ALIGNED (وسط از نظر عمودی).
 *  • پرتره: بازیکن‌ها در یک ردیف بالا.
 */
@Composable
fun GameHud(
    players: List<HudPlayer>,
    onExit: () -> Unit,
    modifier: Modifier = Modifier,
    onHelp: (() -> Unit)? = null,
    onPlayerClick: (String) -> Unit = {},
) {
    // تا لحظه‌ای که بازی باز است موزیک منوی پس‌زمینه پخش نشود.
    SilenceMenuMusicWhileInGame()
    // BoxWithConstraints lets the layouts read maxWidth and maxHeight after the safe-drawing
    // insets are removed, and it supplies the scope that both layout functions extend for align.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing),
    ) {
        // A square area counts as portrait, because equal width and height take the portrait
        // branch.
        val portrait = maxWidth <= maxHeight
        if (portrait) PortraitHud(players, onExit, onHelp, onPlayerClick)
        else LandscapeHud(players, onExit, onHelp, onPlayerClick)
    }
}

@Composable
private fun BoxWithConstraintsScope.LandscapeHud(
    players: List<HudPlayer>,
    onExit: () -> Unit,
    onHelp: (() -> Unit)?,
    onPlayerClick: (String) -> Unit,
) {
    // A second column appears only with four or more players, and the left column takes the larger
    // half. For example, 5 players gives leftCount = (5+1)/2 = 3, so the right column gets 2. With
    // 3 players, all 3 stay in one left column.
    val twoCols = players.size > 3
    val leftCount = if (twoCols) (players.size + 1) / 2 else players.size
    val cellHeight = 40.dp
    // These subtractions equal the top and bottom padding of each column below (56+92 on the left,
    // 8+124 on the right), so avatar sizes come from the height the column really gets. Change
    // them together with that padding.
    val leftAvailable = maxHeight - 56.dp - 92.dp
    val rightAvailable = maxHeight - 8.dp - 124.dp
    // اندازهٔ آواتار متناسب با فضای در دسترس، محدود به بازهٔ ۲۴ تا ۴۶dp
    val leftAvatar = (leftAvailable / leftCount - cellHeight).coerceIn(24.dp, 46.dp)
    // Worked example with maxHeight 400dp and 5 players: left is (400-148)/3 - 40 = 44dp, which
    // stays inside the range. Right is (400-132)/2 - 40 = 94dp, which is clamped to 46dp. With one
    // column the right size just reuses leftAvatar.
    val rightAvatar = if (twoCols) (rightAvailable / (players.size - leftCount) - cellHeight)
        .coerceIn(24.dp, 46.dp) else leftAvatar

    // ── گوشهٔ بالا-چپ: خروج + منوی بیشتر ──
    Row(
        modifier = Modifier.align(Alignment.TopStart).padding(start = 18.dp, top = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // In landscape both buttons sit in the top-left corner, and the left column's 56dp top
        // padding keeps the players below them.
        ExitButton(onClick = onExit)
        MoreMenuButton(onHelp = onHelp)
    }

    // ستون چپ
    PlayerColumn(
        players = players.take(leftCount),
        avatarSize = leftAvatar,
        showName = false,
        onPlayerClick = onPlayerClick,
        modifier = Modifier
            .align(Alignment.TopStart)
            .fillMaxHeight()
            .padding(top = 56.dp, bottom = 92.dp),
    )
    // ستون راست (فقط وقتی بیش از سه بازیکن هست)
    if (twoCols) {
        // drop(leftCount) pairs with take(leftCount) above, so each player appears once across the
        // two columns and list order is kept.
        PlayerColumn(
            players = players.drop(leftCount),
            avatarSize = rightAvatar,
            showName = false,
            onPlayerClick = onPlayerClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight()
                .padding(top = 8.dp, bottom = 124.dp),
        )
    }
}

/**
 * The outer Row places a fixed exit button, a player row that takes all remaining width through
 * weight(1f), and a fixed 36dp box for the menu.
 */
@Composable
private fun BoxWithConstraintsScope.PortraitHud(
    players: List<HudPlayer>,
    onExit: () -> Unit,
    onHelp: (() -> Unit)?,
    onPlayerClick: (String) -> Unit,
) {
    // چیدمان چپ→راست: خروج، ردیف بازیکن‌ها، منوی بیشتر
    val avatar = ((maxWidth - 90.dp) / players.size * 0.62f).coerceIn(32.dp, 52.dp)
    // Worked avatar example: maxWidth 360dp with 4 players gives (360-90)/4 × 0.62 ≈ 41.9dp, which
    // falls inside the 32–52dp clamp. Many players push it down to 32dp, and few push it up to
    // 52dp.
    Row(
        modifier = Modifier
            .align(Alignment.TopStart)
            .fillMaxWidth()
            .padding(start = 12.dp, top = 8.dp, end = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The extra 4dp top padding on the exit button and the menu box offsets them against the
        // top-aligned player cells.
        ExitButton(onClick = onExit, modifier = Modifier.padding(top = 4.dp))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top,
        ) {
            // The click lambda is remembered with player and onPlayerClick as keys, so it is
            // rebuilt only when either changes, and PlayerCell gets the same onClick across
            // recompositions otherwise.
            players.forEach { player ->
                val handleClick = remember(player, onPlayerClick) { { onPlayerClick(player.id) } }
                PlayerCell(player, avatar, false, handleClick)
            }
        }
        // The 36dp box matches the exit button's size, while the 30dp menu button inside it is
        // centered, which keeps the two ends of the row even.
        Box(
            modifier = Modifier.size(36.dp).padding(top = 4.dp),
            contentAlignment = Alignment.Center,
        ) {
            MoreMenuButton(onHelp = onHelp)
        }
    }
}

/**
 * Stacks cells in a HudRailWidth-wide column; spacedBy with CenterVertically centers the whole
 * group inside whatever padded height the caller's modifier gives.
 */
@Composable
private fun PlayerColumn(
    players: List<HudPlayer>,
    avatarSize: Dp,
    showName: Boolean,
    onPlayerClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.width(HudRailWidth),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The remembered per-player lambda works the same way as in the portrait row, so each cell
        // reports its own player's id.
        players.forEach { player ->
            val handleClick = remember(player, onPlayerClick) { { onPlayerClick(player.id) } }
            PlayerCell(player, avatarSize, showName, handleClick)
        }
    }
}

/**
 * Builds one player tile: the avatar inside a drawn ring, a corner badge, optional name, ball dots
 * and a score pill. The whole tile is one rounded click target.
 */
@Composable
private fun PlayerCell(
    player: HudPlayer,
    avatarSize: Dp,
    showName: Boolean,
    onClick: () -> Unit,
) {
    // The current player animates up to 1.12×. Because scale only changes drawing and not layout,
    // neighbouring cells do not shift when the turn moves.
    val popScale by animateFloatAsState(if (player.isCurrent) 1.12f else 1f, label = "hudScale")
    // One animated fill value per ball slot, with target 1 for indexes below ballsLeft and 0
    // otherwise. For example, ballCount 3 and ballsLeft 1 give targets 1, 0, 0, and losing a ball
    // animates that slot from 1 to 0.
    val ballFills = (0 until player.ballCount).map { index ->
        animateFloatAsState(if (index < player.ballsLeft) 1f else 0f, label = "hudBall$index").value
    }
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = rememberPopClick(onClick))
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // آواتار کوچک، ساده، داخل دایرهٔ توپ‌ها + تایمر حرفه‌ای
        Box(
            modifier = Modifier
                .size(avatarSize)
                .scale(popScale)
                .background(Color(0xCC0E1438), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The draw lambda is remembered with player as key and reads size only when drawing,
            // so a new player value rebuilds it and a resize just redraws it.
            val drawRing: DrawScope.() -> Unit = remember(player) {
                {
                    // The stroke width in pixels is taken from the draw density.
                    val stroke = 3.dp.toPx()
                    // Shrinking the diameter by the stroke width keeps a centered stroke fully
                    // inside the canvas, and topLeft centers that square when the box is not
                    // square.
                    val diameter = size.minDimension - stroke
                    val topLeft = Offset((size.width - diameter) / 2f, (size.height - diameter) / 2f)
                    val arcSize = Size(diameter, diameter)
                    
                    // There are four cases: with balls, the current player gets a filled halo plus
                    // a thin ring and others get a faint ring in their colour; without balls, the
                    // current player gets the timer and others a full coloured ring.
                    if (player.ballCount > 0) {
                        // در حالت توپدار تایمر کشیده نمی‌شود؛ فقط یک رینگ دور آواتار.
                        val ringRadius = (size.minDimension / 2f) - 3.dp.toPx()
                        val centerOffset = Offset(size.width / 2f, size.height / 2f)
                        
                        if (player.isCurrent) {
                            // نوار نورانی و واضح برای بازیکن فعلی
                            drawCircle(
                                color = Color(0x55FFC107),
                                radius = size.minDimension / 2f,
                            )
                            // ringRadius is inset 3dp from the edge, so this 1.5dp ring sits just
                            // inside the halo drawn above it.
                            drawCircle(
                                color = Color(0xFFFFC107),
                                radius = ringRadius,
                                center = centerOffset,
                                style = Stroke(width = 1.5.dp.toPx()),
                            )
                        } else {
                            // نوار بسیار ظریف و شفاف برای بازیکنان توپدار دیگر
                            drawCircle(
                                color = player.color.copy(alpha = 0.50f),
                                radius = ringRadius,
                                center = centerOffset,
                                style = Stroke(width = 1.0.dp.toPx()),
                            )
                        }
                    } else {
                        // بدون توپ: برای بازیکن فعلی تایمر، برای بقیه حلقه‌ای به رنگ بازیکن
                        if (player.isCurrent) {
                            // درصد باقی‌مانده تایمر (1.0 در شروع، 0.0 در پایان)
                            val remaining = (1f - player.timerProgress).coerceIn(0f, 1f)
                            // The thresholds are strict. Remaining 0.6 gives success and 0.3 gives
                            // accent, while exactly 0.5 already falls to accent and 0.25 to error.
                            // timerProgress outside 0..1 is clamped first, so the arc never sweeps
                            // backwards or past a full circle.
                            val ringColor = when {
                                remaining > 0.5f -> AppColors.success
                                remaining > 0.25f -> AppColors.accent
                                else -> AppColors.error
                            }
                            // ۱. حلقه پس‌زمینه کمرنگ تایمر
                            drawArc(
                                color = Color(0x26FFFFFF),
                                startAngle = -90f,
                                sweepAngle = 360f,
                                useCenter = false,
                                topLeft = topLeft,
                                size = arcSize,
                                style = Stroke(width = stroke),
                            )
                            // ۲. حلقه جاری تایمر
                            drawArc(
                                color = ringColor,
                                startAngle = -90f,
                                sweepAngle = 360f * remaining,
                                useCenter = false,
                                topLeft = topLeft,
                                size = arcSize,
                                style = Stroke(width = stroke, cap = StrokeCap.Round),
                            )
                        } else {
                            // Non-current players without balls get a full circle at 85% of their
                            // colour, using the same bounds as the timer arc but a 2dp stroke.
                            drawArc(
                                color = player.color.copy(alpha = 0.85f),
                                startAngle = -90f,
                                sweepAngle = 360f,
                                useCenter = false,
                                topLeft = topLeft,
                                size = arcSize,
                                style = Stroke(width = 2.dp.toPx()),
                            )
                        }
                    }
                }
            }
            // The Canvas is added first, so the avatar and badge stack on top of it. The avatar is
            // 9dp smaller than the box, which leaves the drawn ring visible around it.
            Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawRing)
            // عکس پروفایل
            AppAvatar(
                avatarId = player.avatarId,
                size = avatarSize - 9.dp,
            )
            // The self badge takes precedence. Other players show initials only when nameInitials
            // returns text, and a null result shows no badge at all.
            if (player.isSelf) {
                // علامت «تو» برای بازیکن خودی
                Text(
                    text = "تو",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .background(Color(0xFFFFC107), RoundedCornerShape(50))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color(0xFF1B1B1B),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            } else {
                // تگ اختصار نام بازیکن‌های دیگر
                remember(player.name) { nameInitials(player.name) }?.let { tag ->
                    Text(
                        text = tag,
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .background(Color(0xFFC4B5FD), RoundedCornerShape(50))
                            .padding(horizontal = 6.dp, vertical = 1.dp),
                        color = Color(0xFF1B1B1B),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.ExtraBold,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
        // The name line is optional. Every caller in this document passes false, so cells
        // currently show no name.
        if (showName) {
            Text(
                text = player.name,
                modifier = Modifier.width(avatarSize + 12.dp),
                color = if (player.isCurrent) AppColors.text else AppColors.textSecondary,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        // توپ‌های باقی‌مانده — یک دایره برای هر توپ
        if (player.ballCount > 0) {
            // Dots are drawn only when the player has ball slots at all. Each dot switches colours
            // once its animated fill crosses 0.5, so the change lands halfway through the
            // animation.
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ballFills.forEach { fill ->
                    val lit = fill > 0.5f
                    Box(
                        modifier = Modifier
                            .size(11.dp)
                            .background(if (lit) Color(0xFFFF8A1F) else Color(0xFF05081C), CircleShape)
                            .border(1.5.dp, if (lit) Color(0xFF5A2A00) else Color(0x80FFFFFF), CircleShape),
                    )
                }
            }
        }
        // ── امتیاز: خودِ امتیازِ زنده + نقطهٔ رنگِ بازیکن (بدون عدد توپ‌ها) ──
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (player.isCurrent) Color(0xE0134E4A) else Color(0xB3101535))
                .border(1.dp, Color(0x33FFFFFF), RoundedCornerShape(50))
                .padding(horizontal = 7.dp, vertical = 1.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This small dot in the player's colour is the only colour key inside the score pill.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .background(player.color, CircleShape)
                    .border(1.dp, Color(0x99FFFFFF), CircleShape),
            )
            // score arrives as a ready-made String and is shown on one line without wrapping, so
            // long values widen the pill.
            Text(
                text = player.score,
                color = if (player.isCurrent) Color(0xFF99F6E4) else AppColors.text,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}

/**
 * یک نام (فارسی/انگلیسی) → ۲ حرف اول.
 * تک‌کلمه → دو-حرف اول؛ دو‌کلمه → یک-حرف از هر کلمه (با ZWNJ)؛
 * بدون کلمه یا چند-کلمه (>۲) → null.
 */
fun nameInitials(name: String): String? {
    // Trims the name and splits on runs of whitespace, and the filter drops the single empty piece
    // that a blank name leaves. So "" or "   " yields no words, which leads to null.
    val words = name.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }
    // Only one or two words produce a tag; names of three or more words return null, like blank
    // names.
    return when (words.size) {
        // A single word keeps its first two characters, for example "Xavier" gives "Xa", and a
        // one-letter word stays one letter.
        1 -> words[0].take(2)
        2 -> "${words[0].take(1)}\u200C${words[1].take(1)}"
        else -> null
    }
}

/**
 * Draws a 36dp round exit button. The clip comes before clickable, so the touch ripple stays
 * inside the circle, and the tap goes through rememberPopClick.
 */
@Composable
private fun ExitButton(onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Color(0xE62A1218))
            .border(1.dp, Color(0x99E53935), CircleShape)
            .clickable(onClick = rememberPopClick(onClick)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.PowerSettingsNew,
            contentDescription = "خروج",
            modifier = Modifier.size(20.dp),
            tint = ExitRed,
        )
    }
}

@Composable
private fun MoreMenuButton(
    onHelp: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The preferences object that stores sound and vibration changes is resolved from Koin at
    // composition.
    val feedbackPrefs = koinInject<GameFeedbackPrefs>()
    // Menu open state is local to this button: a tap on the icon sets it, and a dismiss or the
    // help item clears it.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Box(
            modifier = Modifier
                .size(30.dp)
                .clip(CircleShape)
                .background(Color(0xB3101535))
                .border(1.dp, Color(0x33FFFFFF), CircleShape)
                .clickable(onClick = rememberPopClick { expanded = true }),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = "بیشتر",
                modifier = Modifier.size(18.dp),
                tint = AppColors.text,
            )
        }
        // The dropdown is forced to full glass quality, whatever LocalAppGlassQuality the
        // surrounding screen provides.
        CompositionLocalProvider(LocalAppGlassQuality provides AppGlassQuality.Full) {
            AppDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                glassStyle = AppGlassStyle.Dialog,
            ) {
                // The help entry appears only when onHelp is given, and it closes the menu before
                // calling it.
                if (onHelp != null) {
                    DropdownMenuItem(
                        text = { Text("راهنمای بازی") },
                        onClick = {
                            expanded = false
                            onHelp()
                        },
                        leadingIcon = {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.HelpOutline,
                                contentDescription = null,
                            )
                        },
                    )
                }

                // ── بخشِ وضعیت صدا و لرزش ──
                // تَپ روی این آیتم‌ها منو را نمی‌بندد؛ مقدار فعلی از GameFeedbackSettings
                // خوانده می‌شود و با تَپ برعکس آن در تنظیمات ذخیره می‌شود.
                val soundOn = GameFeedbackSettings.soundEnabled
                DropdownMenuItem(
                    text = { Text(if (soundOn) "خاموش کردن صدا" else "روشن کردن صدا") },
                    onClick = { feedbackPrefs.setSoundEnabled(!soundOn) },
                    leadingIcon = {
                        Icon(
                            imageVector = if (soundOn) Icons.AutoMirrored.Filled.VolumeUp else Icons.AutoMirrored.Filled.VolumeOff,
                            contentDescription = null,
                        )
                    },
                )
                // Vibration follows the same pattern as sound: the label and icon come from the
                // value read at composition, and a tap stores its opposite without closing the
                // menu.
                val vibOn = GameFeedbackSettings.vibrationEnabled
                DropdownMenuItem(
                    text = { Text(if (vibOn) "خاموش کردن ویبره" else "روشن کردن ویبره") },
                    onClick = { feedbackPrefs.setVibrationEnabled(!vibOn) },
                    leadingIcon = {
                        Icon(
                            imageVector = if (vibOn) Icons.Default.Vibration else Icons.Default.PhoneAndroid,
                            contentDescription = null,
                        )
                    },
                )
            }
        }
    }
}
