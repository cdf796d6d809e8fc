/*
 * Renders a full-screen soccer setup screen in two steps. First the player picks a team from a
 * national or club flag grid, then a formation, the goal target and the ball, and the finished
 * SoccerSetup goes to onStart. The overlay keeps the working setup in local state and passes it to
 * TeamStep and FormationStep. These never change it in place; they report an edited copy through a
 * callback that replaces the state. Each picker edits only the first entry of the teams and
 * formations lists and copies the second through, so the setup must carry at least two of each.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.braranix.app.coreui.component.toPersianDigits
import ir.braranix.app.coreui.theme.AppColors
import ir.braranix.app.shared.engine.games.soccer.Formation
import ir.braranix.app.shared.engine.games.soccer.SoccerConfig
import ir.braranix.app.shared.engine.games.soccer.SoccerFormations

/**
 * Hosts the wizard. The two step flags and waitingFor decide which controls are shown, and onStart
 * is reached only from the second step while waitingFor is null.
 */
@Composable
fun SoccerSetupOverlay(
    initial: SoccerSetup,
    onStart: (SoccerSetup) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    startStep: Int = 0,
    canPickGoals: Boolean = true,
    waitingFor: String? = null,
    startLabel: String = "شروع بازی",
) {
    // Remembered once with no key, so later changes to the initial or startStep arguments do not
    // reset an edit in progress. Only the step callbacks replace this value.
    var s by remember { mutableStateOf(initial) }
    // Step only ever holds 0 or 1: the forward button sets 1 and the back button sets 0.
    var step by remember { mutableIntStateOf(startStep) } // 0 = team/flag, 1 = formation/ball

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xF20A0E28))
            .clickable(enabled = false) {},
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (step == 0) "تیم ملی‌ات را انتخاب کن" else "ترکیب تیم را انتخاب کن",
                color = AppColors.text,
                fontSize = 21.sp,
                fontWeight = FontWeight.Bold,
            )
            // The total is fixed at two. step + 1 gives 1 or 2, and both numbers are converted to
            // Persian digits.
            Text(
                "مرحله‌ی ${(step + 1).toString().toPersianDigits()} از ${"2".toPersianDigits()}",
                color = AppColors.textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 2.dp, bottom = 10.dp),
            )

            // weight(1f) gives the step content all the height left after the headers and the
            // bottom buttons, and TeamStep's BoxWithConstraints sizes its flag grid from that
            // leftover space.
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (step == 0) {
                    TeamStep(s) { s = it }
                } else {
                    FormationStep(s, canPickGoals) { s = it }
                }
            }

            // While waitingFor is set, the back/next row is replaced by the message and a single
            // exit button. onStart cannot fire and the step cannot change, and exit always calls
            // onBack whatever the step.
            if (waitingFor != null) {
                Text(
                    waitingFor,
                    color = AppColors.accent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(vertical = 18.dp),
                )
                Box(
                    modifier = Modifier
                        .background(AppColors.surfaceVariant, RoundedCornerShape(16.dp))
                        .clickable { onBack() }
                        .padding(horizontal = 26.dp, vertical = 13.dp),
                    contentAlignment = Alignment.Center,
                ) { Text("خروج", color = AppColors.text, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
            } else {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // On step 0 this leaves through onBack. On step 1 it only returns to the team
                    // step, and the choices already made stay in s.
                    Box(
                        modifier = Modifier
                            .background(AppColors.surfaceVariant, RoundedCornerShape(16.dp))
                            .clickable { if (step == 0) onBack() else step = 0 }
                            .padding(horizontal = 26.dp, vertical = 13.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (step == 0) "بازگشت" else "قبلی",
                            color = AppColors.text,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // On step 0 this advances. On step 1 it hands the current setup to onStart
                    // with no further check, so any field the player never touched is passed on as
                    // it came in initial.
                    Box(
                        modifier = Modifier
                            .background(AppColors.accent, RoundedCornerShape(16.dp))
                            .clickable { if (step == 0) step = 1 else onStart(s) }
                            .padding(horizontal = 40.dp, vertical = 13.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (step == 0) "بعدی" else startLabel,
                            color = Color(0xFF1B1B1B),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a national/club tab switch above a five-column flag grid. Tapping a flag reports a setup
 * whose first team is that flag's id.
 */
@Composable
private fun TeamStep(setup: SoccerSetup, onChange: (SoccerSetup) -> Unit) {
    val flags = rememberFlagPainters()
    // The opening tab follows whether the currently chosen team is a club. The value is remembered
    // without a key, so later picks do not switch tabs by themselves.
    var tab by remember { mutableIntStateOf(if (SoccerTeams.isClub(setup.teams[0])) 1 else 0) }
    // Tab index 0 is the national list and 1 the club list, matching the label order of the tab
    // row below.
    val list = if (tab == 0) SoccerTeams.all else SoccerTeams.clubs

    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
        // tabs: national / club
        Row(
            modifier = Modifier.padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            listOf("تیم‌های ملی", "تیم‌های باشگاهی").forEachIndexed { i, label ->
                val sel = tab == i
                Box(
                    modifier = Modifier
                        .background(if (sel) AppColors.accent else AppColors.surfaceVariant, RoundedCornerShape(14.dp))
                        .clickable { tab = i }
                        .padding(horizontal = 20.dp, vertical = 9.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        label,
                        color = if (sel) Color(0xFF1B1B1B) else AppColors.text,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }

        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // row count is taken from the national list, 5 teams per row
            val rows = (SoccerTeams.all.size + 4) / 5
            val gap = 8.dp; val labelH = 22.dp
            val cols = 5
            // Height left for flags after reserving a 22dp label slot for each row.
            val availableGrid = maxHeight - (labelH * rows)
            // width for equal columns
            val cellWidth = (maxWidth - gap * (cols-1)) / cols
            // The flag diameter is the smallest of three limits. For example, 360dp wide gives
            // cellWidth (360 − 4·8) / 5 = 65.6dp, or 57.6dp after one gap. 500dp high with 5 rows
            // gives availableGrid 390dp and (390 − 32) / 5 = 71.6dp, so the result is 57.6dp,
            // under the 64dp cap.
            val flagSize = minOf(cellWidth - gap, (availableGrid - gap * (rows-1)) / rows, 64.dp)

            Column(verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.CenterHorizontally) {
                // chunked(5) leaves the last row shorter when the list size is not a multiple of
                // five, and the column's horizontal alignment centres that row.
                list.chunked(cols).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                        row.forEach { team ->
                            Column(
                                modifier = Modifier.width(gap + flagSize).clickable {
                                    // Replaces only the first team and keeps the second. This
                                    // requires teams to hold at least two entries, or reading
                                    // index 1 throws.
                                    onChange(setup.copy(teams = listOf(team.id, setup.teams[1])))
                                },
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The map lookup yields null when no painter exists for the id,
                                // and FlagDisc passes that value straight to drawFlag.
                                FlagDisc(team, flagSize, setup.teams[0] == team.id, flags[team.id])
                                Text(
                                    team.nameFa,
                                    color = if (setup.teams[0] == team.id) AppColors.accent else AppColors.textSecondary,
                                    fontSize = 10.sp,
                                    lineHeight = 12.sp,
                                    textAlign = TextAlign.Center,
                                    maxLines = 2,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lists the formations in attacking and defensive sections, then either the goal choices or a note
 * that the host sets them, then the ball picker. Every pick goes out through the same onChange.
 */
@Composable
private fun FormationStep(
    setup: SoccerSetup,
    canPickGoals: Boolean,
    onChange: (SoccerSetup) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // one section per formation group (attacking / defensive)
        listOf("هجومی" to true, "دفاعی" to false).forEach { (groupName, wantAttack) ->
            Column(
                Modifier.fillMaxWidth()
                    .background(Color(0x22FFFFFF), RoundedCornerShape(16.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(groupName, color = AppColors.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // attacking is a Boolean, so each formation lands in exactly one of the two
                    // sections, in the order it has in ALL.
                    SoccerFormations.ALL.filter { it.attacking == wantAttack }.forEach { f ->
                        Column(
                            modifier = Modifier.clickable {
                                // As with teams, only the first formation changes and the second
                                // is copied, so formations needs at least two entries.
                                onChange(setup.copy(formations = listOf(f.id, setup.formations[1])))
                            },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // preview above the label
                            FormationPreview(formation = f, selected = setup.formations[0] == f.id)
                            Text(
                                formationLabel(f),
                                color = if (setup.formations[0] == f.id) AppColors.accent else AppColors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }
        // When goals cannot be picked, setup.goals is left untouched and only the note is shown.
        if (canPickGoals) {
            Column(
                Modifier.fillMaxWidth()
                    .background(Color(0x22FFFFFF), RoundedCornerShape(16.dp))
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("تعداد گل برای برد", color = AppColors.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Only the values in GoalChoices can be chosen here. A goals value outside
                    // them highlights no circle but is kept as it is.
                    GoalChoices.forEach { g ->
                        val sel = setup.goals == g
                        Box(
                            modifier = Modifier.size(46.dp)
                                .background(if (sel) AppColors.accent else AppColors.surfaceVariant, CircleShape)
                                .clickable { onChange(setup.copy(goals = g)) },
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(g.toString().toPersianDigits(),
                                color = if (sel) Color(0xFF1B1B1B) else AppColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        } else {
            Text("تعداد گل را میزبان تعیین می‌کند", color = AppColors.textSecondary, fontSize = 13.sp)
        }
        // ball selection
        BallPicker(setup, onChange)
    }
}

/**
 * The win targets offered in the goal picker.
 */
private val GoalChoices = listOf(3, 5)

@Composable
private fun BallPicker(setup: SoccerSetup, onChange: (SoccerSetup) -> Unit) {
    Column(
        Modifier.fillMaxWidth()
            .background(Color(0x22FFFFFF), RoundedCornerShape(16.dp))
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("توپ بازی", color = AppColors.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            SoccerBalls.all.forEach { b ->
                val sel = setup.ball == b.id
                Column(
                    modifier = Modifier.clickable { onChange(setup.copy(ball = b.id)) },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The ball radius is 0.36 of the canvas's smaller side. In the 58dp disc that
                    // is about 20.9dp, leaving a margin inside the border ring.
                    Canvas(
                        modifier = Modifier.size(58.dp)
                            .background(if (sel) Color(0x33FFB74D) else Color.Transparent, CircleShape)
                            .border(if (sel) 3.dp else 1.dp, if (sel) AppColors.accent else Color(0x55FFFFFF), CircleShape),
                    ) { drawBall(center, size.minDimension * 0.36f, IDENTITY_ROT, false, style = b) }
                    Text(b.nameFa.toPersianDigits(), color = if (sel) AppColors.accent else AppColors.textSecondary, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * Drops the first character of the id and puts a dash between each remaining character, then
 * converts to Persian digits. For example, an id of "f433" gives "4-3-3". Each line count is taken
 * as a single character, so a two-digit line would be split.
 */
private fun formationLabel(f: Formation): String =
    f.id.drop(1).toList().joinToString("-").toPersianDigits()

@Composable
private fun FormationPreview(formation: Formation, selected: Boolean) {
    Canvas(
        modifier = Modifier
            .size(66.dp, 84.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFF2A8737))
            .border(
                if (selected) 3.dp else 1.dp,
                if (selected) AppColors.accent else Color(0x66FFFFFF),
                RoundedCornerShape(6.dp),
            ),
    ) {
        // All drawing below uses the canvas's pixel size, so the fractions scale with density.
        val w = size.width; val h = size.height
        // half field: my goal at the BOTTOM; center line at the TOP
        drawLine(Color.White.copy(alpha = 0.6f), Offset(0f, 0f), Offset(w, 0f), strokeWidth = 2f) // center line (top)
        // The centre circle is centred on the top edge, so only its lower half shows inside the
        // clipped tile.
        drawCircle(Color.White.copy(alpha = 0.6f), radius = w * 0.20f, center = Offset(w / 2f, 0f), style = Stroke(2f)) // center circle at top
        // The goal box is half the tile's width and a fifth of its height, sitting on the bottom
        // edge.
        val gw = w * 0.5f; val gh = h * 0.2f // my goal at bottom center
        drawRect(Color.White.copy(alpha = 0.5f), Offset((w - gw) / 2f, h - gh), size = androidx.compose.ui.geometry.Size(gw, gh), style = Stroke(2f))

        // player spots for side 0, with my goal at the bottom of the tile
        SoccerFormations.spots(formation, 0).forEachIndexed { i, (xb, yb) ->
            val px = xb.toLong() / 65536f / SoccerConfig.WIDTH * w
            // Spots are fixed-point values with 16 fractional bits, so dividing by 65536 gives
            // engine units. x is scaled across the full WIDTH. y is flipped against half the
            // LENGTH, so y = 0 lands on the bottom edge and LENGTH / 2 on the top. For example, x
            // = WIDTH / 2 maps to px = w / 2.
            val py = h - yb.toLong() / 65536f / (SoccerConfig.LENGTH / 2f) * h
            drawCircle(Color(0xFF3A63E0), radius = w * 0.075f, center = Offset(px, py))
            // The fill is drawn first and the outline on top. Only the first spot in the list gets
            // the yellow outline; all others are white.
            drawCircle(if (i == 0) Color(0xFFFFD54F) else Color.White, radius = w * 0.075f, center = Offset(px, py), style = Stroke(1.5f))
        }
    }
}

/** Flag drawn inside a clipped circle, with a selection ring. */
@Composable
fun FlagDisc(team: SoccerTeam, size: Dp, selected: Boolean, painter: Painter?) {
    // The selected state uses a thicker accent ring; otherwise the ring is a thin translucent
    // white.
    val borderColor = if (selected) AppColors.accent else Color(0x55FFFFFF)
    val borderWidth = if (selected) 3.dp else 1.dp
    Canvas(
        modifier = Modifier.size(size).then(Modifier.border(borderWidth, borderColor, CircleShape)),
    ) {
        // A 3dp inset keeps the flag inside the border ring, which is at most 3dp wide.
        val pad = 3.dp.toPx()
        // Uses the smaller side, so the flag area stays a circle even if the given size were not
        // square.
        val sz = this.size.minDimension - pad * 2
        val r = Rect(Offset(pad, pad), androidx.compose.ui.geometry.Size(sz, sz))
        val clip = Path().apply { addOval(r) }
        // Clipping to the oval makes the flag appear as a disc. drawFlag receives the painter as
        // given, including null.
        clipPath(clip) { drawFlag(painter, r) }
    }
}
