/*
 * Holds the fixed catalogue of selectable teams as two lists, national sides and clubs, each entry
 * pairing a stable id with a Persian display name and a flag drawable. A private id map, built
 * once over both lists, backs the lookup, which never returns null. Club membership is checked
 * against the club list alone, and the combined list puts countries first, then clubs.
 */
package ir.braranix.app.features.game.presentation.screen.soccer

import ir.braranix.app.coreui.generated.resources.*

/** Selectable national teams and clubs. */
object SoccerTeams {
    // Order matters here: the first entry is the fallback for unknown ids in byId, and "ir" and
    // "br" are the default teams in SoccerSetup.
    val all = listOf(
        SoccerTeam("ir", "ایران", Res.drawable.flag_ir),
        SoccerTeam("br", "برزیل", Res.drawable.flag_br),
        SoccerTeam("ar", "آرژانتین", Res.drawable.flag_ar),
        SoccerTeam("fr", "فرانسه", Res.drawable.flag_fr),
        SoccerTeam("it", "ایتالیا", Res.drawable.flag_it),
        SoccerTeam("de", "آلمان", Res.drawable.flag_de),
        SoccerTeam("es", "اسپانیا", Res.drawable.flag_es),
        SoccerTeam("nl", "هلند", Res.drawable.flag_nl),
        SoccerTeam("pt", "پرتغال", Res.drawable.flag_pt),
        SoccerTeam("be", "بلژیک", Res.drawable.flag_be),
        SoccerTeam("ru", "روسیه", Res.drawable.flag_ru),
        SoccerTeam("co", "کلمبیا", Res.drawable.flag_co),
        SoccerTeam("mx", "مکزیک", Res.drawable.flag_mx),
        SoccerTeam("jp", "ژاپن", Res.drawable.flag_jp),
        SoccerTeam("kr", "کره جنوبی", Res.drawable.flag_kr),
        SoccerTeam("sa", "عربستان", Res.drawable.flag_sa),
        SoccerTeam("eg", "مصر", Res.drawable.flag_eg),
        SoccerTeam("ma", "مراکش", Res.drawable.flag_ma),
        SoccerTeam("tr", "ترکیه", Res.drawable.flag_tr),
        SoccerTeam("uy", "اروگوئه", Res.drawable.flag_uy),
        SoccerTeam("hr", "کرواسی", Res.drawable.flag_hr),
        SoccerTeam("gb", "انگلیس", Res.drawable.flag_gb),
        SoccerTeam("us", "آمریکا", Res.drawable.flag_us)
    )

    /** Famous clubs. */
    val clubs = listOf(
        SoccerTeam("perspolis", "پرسپولیس", Res.drawable.club_perspolis),
        SoccerTeam("esteghlal", "استقلال", Res.drawable.club_esteghlal),
        SoccerTeam("sepahan", "سپاهان", Res.drawable.club_sepahan),
        SoccerTeam("tractor", "تراکتور", Res.drawable.club_tractor),
        SoccerTeam("realmadrid", "رئال مادرید", Res.drawable.club_realmadrid),
        SoccerTeam("barcelona", "بارسلونا", Res.drawable.club_barcelona),
        SoccerTeam("arsenal", "آرسنال", Res.drawable.club_arsenal),
        // Premier League extras.
        SoccerTeam("manutd", "منچستریونایتد", Res.drawable.club_manutd),
        SoccerTeam("mancity", "منچسترسیتی", Res.drawable.club_mancity),
        SoccerTeam("liverpool", "لیورپول", Res.drawable.club_liverpool),
        SoccerTeam("chelsea", "چلسی", Res.drawable.club_chelsea),
        SoccerTeam("milan", "آ.ث. میلان", Res.drawable.club_milan),
        SoccerTeam("inter", "اینتر", Res.drawable.club_inter),
        SoccerTeam("juventus", "یوونتوس", Res.drawable.club_juventus),
        SoccerTeam("psg", "پاری‌سن‌ژرمن", Res.drawable.club_psg),
        SoccerTeam("bayern", "بایرن مونیخ", Res.drawable.club_bayern)
    )

    // associateBy keeps the last entry for a repeated id, so a club sharing an id with a country
    // would shadow that country here.
    private val byId = (all + clubs).associateBy { it.id }

    // A missing or unknown id gives the first country instead of failing, so byId("xx") returns
    // the "ir" team and callers cannot tell a miss from a real match.
    fun byId(id: String): SoccerTeam = byId[id] ?: all.first()
    // Scans only the club list, so isClub("psg") is true and isClub("ir") is false.
    fun isClub(id: String): Boolean = clubs.any { it.id == id }

    /** Everything the team-picker offers — countries then clubs. */
    val everyone: List<SoccerTeam> get() = all + clubs
}
