package ir.braranix.app.shared.engine.games.soccer

/**
 * چینش‌های تیم در فوتبال. هر چینش یک شناسه، یک پرچم تهاجمی/تدافعی و ۵ خانهٔ
 * میدانی دارد که بر حسب هزارم عرض زمین و هزارم عمق نیمهٔ زمین داده شده‌اند.
 */
object SoccerFormations {

    /**
     * ۸ چینش: چهار تهاجمی (a) و چهار تدافعی (d).
     */
    val ALL: List<Formation> = listOf(
        Formation("a132", true, listOf(
            200 to 520, 500 to 520, 800 to 520,
            330 to 860, 670 to 860,
        )),
        Formation("a123", true, listOf(
            300 to 500, 700 to 500,
            180 to 860, 500 to 860, 820 to 860,
        )),
        Formation("a141", true, listOf(
            130 to 560, 380 to 560, 620 to 560, 870 to 560,
            500 to 880,
        )),
        Formation("a1212", true, listOf(
            300 to 420, 700 to 420,
            500 to 640,
            300 to 880, 700 to 880,
        )),
        // چینش‌های تدافعی.
        Formation("d132", false, listOf(
            200 to 380, 500 to 380, 800 to 380,
            340 to 640, 660 to 640,
        )),
        Formation("d123", false, listOf(
            300 to 340, 700 to 340,
            180 to 620, 500 to 620, 820 to 620,
        )),
        Formation("d141", false, listOf(
            130 to 340, 380 to 340, 620 to 340, 870 to 340,
            500 to 640,
        )),
        Formation("d1212", false, listOf(
            300 to 300, 700 to 300,
            500 to 480,
            300 to 680, 700 to 680,
        )),
    )

    /**
     * first() throws at object init if no formation has this id, so renaming "a141" breaks
     * startup.
     */
    val DEFAULT: Formation = ALL.first { it.id == "a141" }

    /**
     * A null or unknown id never throws; it falls back to DEFAULT.
     */
    fun byId(id: String?): Formation = ALL.firstOrNull { it.id == id } ?: DEFAULT

    /**
     * ۶ خانه (دروازه‌بان + ۵ خانهٔ چینش) برای سمت [seat] در مختصات دنیا.
     */
    fun spots(f: Formation, seat: Int): List<Pair<Long, Long>> {
        val half = SFx.LENGTH / 2
        // دروازه‌بان: وسط عرض، نزدیک خط دروازه.
        val gk = place(half, seat, 500, 80)
        // The goalkeeper is always first. take(5) caps the list at six spots, and fewer formation
        // spots give fewer.
        return listOf(gk) + f.spots.take(5).map {
            place(half, seat, it.first.toInt(), it.second.toInt())
        }
    }

    private fun place(half: Long, seat: Int, xm: Int, ym: Int): Pair<Long, Long> {
        // Integer division truncates; xm 500 gives WIDTH / 2.
        val wx = SFx.WIDTH * xm / 1000
        // عمق: نسبتی از نیمهٔ زمین منهای چهار شعاع مهره؛ سمت ۱ قرینه می‌شود.
        val wy = (half - SFx.PIECE_R * 4) * ym / 1000
        // Any seat other than 0 is mirrored through the pitch centre on both axes.
        return if (seat == 0) wx to wy else (SFx.WIDTH - wx) to (SFx.LENGTH - wy)
    }
}
