/*
 * Registers 100 drawable images with the Compose Multiplatform resource library, each as a lazily
 * built DrawableResource read through an extension property on Res.drawable. Each entry pairs a
 * private Lazy delegate with a public property. The delegate builds a descriptor holding one id of
 * the form "drawable:name" and one ResourceItem whose path is MD plus "drawable/name.ext"; the
 * property just returns that delegate's value. The collect function reads every property and
 * stores it under its bare name in a map the caller supplies, so one call forces all delegates at
 * once. The file-level OptIn covers the library members marked InternalResourceApi used
 * throughout.
 */
@file:OptIn(InternalResourceApi::class)

package ir.braranix.app.coreui.generated.resources

import kotlin.Lazy
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Marking the function with InternalResourceApi means any caller must opt in too. It writes one
 * entry per drawable, 100 in all, keyed by the same name that follows "drawable:" in the resource
 * id and forms the file stem in its path. Each value expression reads an extension property, so a
 * single call initializes every lazy delegate below. Nothing is returned; the caller sees the
 * result only through the map it passed in.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Example: key "avatar_01" maps to the object whose id is "drawable:avatar_01" and whose only
  // path ends in "drawable/avatar_01.png". A lookup by string therefore yields the very instance
  // that Res.drawable.avatar_01 returns, because the delegate caches one value.
  map.put("avatar_01", Res.drawable.avatar_01)
  map.put("avatar_02", Res.drawable.avatar_02)
  map.put("avatar_03", Res.drawable.avatar_03)
  map.put("avatar_04", Res.drawable.avatar_04)
  map.put("avatar_05", Res.drawable.avatar_05)
  map.put("avatar_06", Res.drawable.avatar_06)
  map.put("avatar_07", Res.drawable.avatar_07)
  map.put("avatar_08", Res.drawable.avatar_08)
  map.put("avatar_09", Res.drawable.avatar_09)
  map.put("avatar_10", Res.drawable.avatar_10)
  map.put("avatar_11", Res.drawable.avatar_11)
  map.put("avatar_12", Res.drawable.avatar_12)
  map.put("avatar_13", Res.drawable.avatar_13)
  map.put("avatar_14", Res.drawable.avatar_14)
  map.put("avatar_15", Res.drawable.avatar_15)
  map.put("avatar_16", Res.drawable.avatar_16)
  map.put("avatar_17", Res.drawable.avatar_17)
  map.put("avatar_18", Res.drawable.avatar_18)
  map.put("avatar_19", Res.drawable.avatar_19)
  map.put("avatar_20", Res.drawable.avatar_20)
  map.put("avatar_21", Res.drawable.avatar_21)
  map.put("avatar_22", Res.drawable.avatar_22)
  map.put("avatar_23", Res.drawable.avatar_23)
  map.put("avatar_24", Res.drawable.avatar_24)
  map.put("avatar_25", Res.drawable.avatar_25)
  map.put("avatar_26", Res.drawable.avatar_26)
  map.put("avatar_27", Res.drawable.avatar_27)
  // The puts run in ascending string order of their keys. If the caller's map keeps insertion
  // order, as one from mutableMapOf does, iterating it later walks the names in this same order.
  map.put("avatar_28", Res.drawable.avatar_28)
  map.put("avatar_29", Res.drawable.avatar_29)
  map.put("avatar_30", Res.drawable.avatar_30)
  map.put("avatar_31", Res.drawable.avatar_31)
  map.put("avatar_32", Res.drawable.avatar_32)
  map.put("avatar_33", Res.drawable.avatar_33)
  map.put("avatar_34", Res.drawable.avatar_34)
  map.put("avatar_35", Res.drawable.avatar_35)
  map.put("avatar_36", Res.drawable.avatar_36)
  map.put("avatar_37", Res.drawable.avatar_37)
  map.put("avatar_38", Res.drawable.avatar_38)
  map.put("avatar_39", Res.drawable.avatar_39)
  map.put("avatar_40", Res.drawable.avatar_40)
  map.put("avatar_41", Res.drawable.avatar_41)
  map.put("avatar_42", Res.drawable.avatar_42)
  map.put("avatar_43", Res.drawable.avatar_43)
  map.put("avatar_44", Res.drawable.avatar_44)
  map.put("avatar_45", Res.drawable.avatar_45)
  map.put("avatar_46", Res.drawable.avatar_46)
  map.put("avatar_47", Res.drawable.avatar_47)
  map.put("avatar_48", Res.drawable.avatar_48)
  map.put("avatar_49", Res.drawable.avatar_49)
  map.put("avatar_50", Res.drawable.avatar_50)
  map.put("avatar_51", Res.drawable.avatar_51)
  map.put("avatar_52", Res.drawable.avatar_52)
  // avatar_53 closes the numbered run. The avatar keys use two digits from 01 to 53, so a key
  // built from a number has to be zero-padded. For example, 7 becomes "avatar_07"; "avatar_7" is
  // not among the keys, and a map get for it yields null.
  map.put("avatar_53", Res.drawable.avatar_53)
  map.put("basketball_cover", Res.drawable.basketball_cover)
  // The bot_avatar keys use a single unpadded digit from 1 to 5, unlike the avatar run. Their
  // files are .xml rather than .png, so a name or path built from the avatar pattern will not
  // match them.
  map.put("bot_avatar_1", Res.drawable.bot_avatar_1)
  map.put("bot_avatar_2", Res.drawable.bot_avatar_2)
  map.put("bot_avatar_3", Res.drawable.bot_avatar_3)
  map.put("bot_avatar_4", Res.drawable.bot_avatar_4)
  map.put("bot_avatar_5", Res.drawable.bot_avatar_5)
  map.put("bowling_cover", Res.drawable.bowling_cover)
  // Sixteen club_ keys follow, each backed by a .png. Like every entry here, they are flat names
  // with no qualifier, so one file serves every locale and density.
  map.put("club_arsenal", Res.drawable.club_arsenal)
  map.put("club_barcelona", Res.drawable.club_barcelona)
  map.put("club_bayern", Res.drawable.club_bayern)
  map.put("club_chelsea", Res.drawable.club_chelsea)
  map.put("club_esteghlal", Res.drawable.club_esteghlal)
  map.put("club_inter", Res.drawable.club_inter)
  map.put("club_juventus", Res.drawable.club_juventus)
  map.put("club_liverpool", Res.drawable.club_liverpool)
  map.put("club_mancity", Res.drawable.club_mancity)
  map.put("club_manutd", Res.drawable.club_manutd)
  map.put("club_milan", Res.drawable.club_milan)
  map.put("club_perspolis", Res.drawable.club_perspolis)
  map.put("club_psg", Res.drawable.club_psg)
  map.put("club_realmadrid", Res.drawable.club_realmadrid)
  map.put("club_sepahan", Res.drawable.club_sepahan)
  map.put("club_tractor", Res.drawable.club_tractor)
  map.put("cup_pong_cover", Res.drawable.cup_pong_cover)
  map.put("darts_cover", Res.drawable.darts_cover)
  map.put("dots_and_boxes_cover", Res.drawable.dots_and_boxes_cover)
  map.put("exploding_kittens_cover", Res.drawable.exploding_kittens_cover)
  // The nineteen fi_rr_ keys, up to fi_rr_wifi_alt, all point at .xml files. Together with the
  // five bot_avatar entries, they are the 24 non-png resources in the table; the other 76 are
  // .png.
  map.put("fi_rr_arrow_right", Res.drawable.fi_rr_arrow_right)
  map.put("fi_rr_bank", Res.drawable.fi_rr_bank)
  map.put("fi_rr_check", Res.drawable.fi_rr_check)
  map.put("fi_rr_comment", Res.drawable.fi_rr_comment)
  map.put("fi_rr_cross_circle", Res.drawable.fi_rr_cross_circle)
  map.put("fi_rr_cross_small", Res.drawable.fi_rr_cross_small)
  map.put("fi_rr_eye", Res.drawable.fi_rr_eye)
  map.put("fi_rr_eye_crossed", Res.drawable.fi_rr_eye_crossed)
  map.put("fi_rr_home", Res.drawable.fi_rr_home)
  map.put("fi_rr_lock", Res.drawable.fi_rr_lock)
  map.put("fi_rr_mobile", Res.drawable.fi_rr_mobile)
  map.put("fi_rr_pencil", Res.drawable.fi_rr_pencil)
  map.put("fi_rr_phone_call", Res.drawable.fi_rr_phone_call)
  map.put("fi_rr_refresh", Res.drawable.fi_rr_refresh)
  map.put("fi_rr_settings", Res.drawable.fi_rr_settings)
  map.put("fi_rr_shield_check", Res.drawable.fi_rr_shield_check)
  map.put("fi_rr_sign_out_alt", Res.drawable.fi_rr_sign_out_alt)
  map.put("fi_rr_user", Res.drawable.fi_rr_user)
  map.put("fi_rr_wifi_alt", Res.drawable.fi_rr_wifi_alt)
  // flag_ar is the hundredth and last entry. put replaces any value already stored under the same
  // key and returns the old one, which is ignored here. Calling this twice on one map therefore
  // leaves its content unchanged, and any entries the caller stored earlier under these names are
  // overwritten.
  map.put("flag_ar", Res.drawable.flag_ar)
}

/**
 * Shared prefix for every path in this file. It ends in "/" so that "${MD}drawable/avatar_01.png"
 * becomes "composeResources/ir.braranix.app.coreui.generated.resources/drawable/avatar_01.png".
 * Without that slash, the package folder and "drawable" would run together into one segment and no
 * resource would resolve. The lazy bodies below read MD only when a drawable is first touched, so
 * MD is always set by then, wherever it sits in the file.
 */
private val MD: String = "composeResources/ir.braranix.app.coreui.generated.resources/"

/**
 * Kotlin's lazy with no mode argument is synchronized. The first thread to read the value runs
 * this block while others wait, and every later read returns the stored object, so at most one
 * DrawableResource exists per name. If the block threw, the exception would reach the reader and
 * the next read would run the block again.
 */
private val avatar_01Delegate: Lazy<DrawableResource> = lazy {
      // The descriptor holds the id "drawable:avatar_01" (resource type, a colon, then the name)
      // and a set with exactly one ResourceItem. That item's empty qualifier set ties it to no
      // locale, theme or density, so it is the only choice in every environment. The two -1 values
      // fill the offset and size arguments, which the library reads as using the whole file rather
      // than a byte range.
      DrawableResource(
        "drawable:avatar_01",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_01.png", -1, -1),
        )
      )
    }

/**
 * An extension property cannot have a backing field, so this one delegates to the top-level Lazy.
 * Its getter returns avatar_01Delegate.value, and every access through Res.drawable shares that
 * single value.
 */
public val Res.drawable.avatar_01: DrawableResource by avatar_01Delegate

/**
 * Each block from here on repeats the avatar_01 pattern with only the name changed. The name must
 * be spelled the same in the id string, in the path and in the map key; otherwise a lookup by
 * name, the id and the file actually loaded would disagree.
 */
private val avatar_02Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_02",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_02.png", -1, -1),
        )
      )
    }

/**
 * This property may be read from any thread, before or after the collect function runs. Both
 * routes go through the same Lazy, so whichever comes first builds the object and the other
 * receives it.
 */
public val Res.drawable.avatar_02: DrawableResource by avatar_02Delegate

private val avatar_03Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_03",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_03.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_03: DrawableResource by avatar_03Delegate

private val avatar_04Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_04",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_04.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_04: DrawableResource by avatar_04Delegate

private val avatar_05Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_05",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_05.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_05: DrawableResource by avatar_05Delegate

private val avatar_06Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_06",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_06.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_06: DrawableResource by avatar_06Delegate

private val avatar_07Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_07",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_07.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_07: DrawableResource by avatar_07Delegate

private val avatar_08Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_08",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_08.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_08: DrawableResource by avatar_08Delegate

private val avatar_09Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_09",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_09.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_09: DrawableResource by avatar_09Delegate

/**
 * From avatar_10 on, both digits carry value. The zero padding on 01 to 09 makes the names sort as
 * plain strings in numeric order, e.g. "avatar_09" before "avatar_10", which is the order the puts
 * follow.
 */
private val avatar_10Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_10",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_10.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_10: DrawableResource by avatar_10Delegate

private val avatar_11Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_11",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_11.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_11: DrawableResource by avatar_11Delegate

private val avatar_12Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_12",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_12.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_12: DrawableResource by avatar_12Delegate

private val avatar_13Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_13",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_13.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_13: DrawableResource by avatar_13Delegate

private val avatar_14Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_14",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_14.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_14: DrawableResource by avatar_14Delegate

private val avatar_15Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_15",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_15.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_15: DrawableResource by avatar_15Delegate

private val avatar_16Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_16",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_16.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_16: DrawableResource by avatar_16Delegate

private val avatar_17Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_17",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_17.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_17: DrawableResource by avatar_17Delegate

private val avatar_18Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_18",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_18.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_18: DrawableResource by avatar_18Delegate

private val avatar_19Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_19",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_19.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_19: DrawableResource by avatar_19Delegate

private val avatar_20Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_20",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_20.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_20: DrawableResource by avatar_20Delegate

private val avatar_21Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_21",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_21.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_21: DrawableResource by avatar_21Delegate

private val avatar_22Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_22",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_22.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_22: DrawableResource by avatar_22Delegate

private val avatar_23Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_23",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_23.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_23: DrawableResource by avatar_23Delegate

private val avatar_24Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_24",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_24.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_24: DrawableResource by avatar_24Delegate

private val avatar_25Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_25",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_25.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_25: DrawableResource by avatar_25Delegate

private val avatar_26Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_26",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_26.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_26: DrawableResource by avatar_26Delegate

private val avatar_27Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_27",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_27.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_27: DrawableResource by avatar_27Delegate

private val avatar_28Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_28",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_28.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_28: DrawableResource by avatar_28Delegate

private val avatar_29Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_29",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_29.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_29: DrawableResource by avatar_29Delegate

private val avatar_30Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_30",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_30.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_30: DrawableResource by avatar_30Delegate

private val avatar_31Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_31",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_31.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_31: DrawableResource by avatar_31Delegate

private val avatar_32Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_32",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_32.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_32: DrawableResource by avatar_32Delegate

private val avatar_33Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_33",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_33.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_33: DrawableResource by avatar_33Delegate

private val avatar_34Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_34",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_34.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_34: DrawableResource by avatar_34Delegate

private val avatar_35Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_35",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_35.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_35: DrawableResource by avatar_35Delegate

private val avatar_36Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_36",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_36.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_36: DrawableResource by avatar_36Delegate

private val avatar_37Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_37",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_37.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_37: DrawableResource by avatar_37Delegate

private val avatar_38Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_38",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_38.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_38: DrawableResource by avatar_38Delegate

private val avatar_39Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_39",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_39.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_39: DrawableResource by avatar_39Delegate

private val avatar_40Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_40",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_40.png", -1, -1),
        )
      )
    }

/**
 * The delegates are private to this file, so outside code reaches a resource only through its
 * property or the collected map. It cannot ask a delegate whether it has been initialized or force
 * it any other way.
 */
public val Res.drawable.avatar_40: DrawableResource by avatar_40Delegate

private val avatar_41Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_41",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_41.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_41: DrawableResource by avatar_41Delegate

private val avatar_42Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_42",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_42.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_42: DrawableResource by avatar_42Delegate

private val avatar_43Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_43",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_43.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_43: DrawableResource by avatar_43Delegate

private val avatar_44Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_44",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_44.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_44: DrawableResource by avatar_44Delegate

private val avatar_45Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_45",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_45.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_45: DrawableResource by avatar_45Delegate

private val avatar_46Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_46",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_46.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_46: DrawableResource by avatar_46Delegate

private val avatar_47Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_47",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_47.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_47: DrawableResource by avatar_47Delegate

private val avatar_48Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_48",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_48.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_48: DrawableResource by avatar_48Delegate

private val avatar_49Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_49",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_49.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_49: DrawableResource by avatar_49Delegate

private val avatar_50Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_50",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_50.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_50: DrawableResource by avatar_50Delegate

private val avatar_51Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_51",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_51.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_51: DrawableResource by avatar_51Delegate

private val avatar_52Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_52",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_52.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_52: DrawableResource by avatar_52Delegate

/**
 * avatar_53 is the highest avatar number. A name such as avatar_54 has neither a property nor a
 * map key, so any name derived from an index must stay within 01 to 53 to match.
 */
private val avatar_53Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:avatar_53",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/avatar_53.png", -1, -1),
        )
      )
    }

public val Res.drawable.avatar_53: DrawableResource by avatar_53Delegate

/**
 * Each cover entry, like this one, is a .png whose extension is fixed inside the path string.
 * Replacing the file with another format therefore means editing this path as well as the file on
 * disk.
 */
private val basketball_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:basketball_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/basketball_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.basketball_cover: DrawableResource by basketball_coverDelegate

/**
 * This is the first path ending in .xml. Compose's painterResource checks the path's extension to
 * choose between loading a vector drawable and decoding a bitmap, so the suffix here has to match
 * the file's real format.
 */
private val bot_avatar_1Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bot_avatar_1",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bot_avatar_1.xml", -1, -1),
        )
      )
    }

/**
 * Reading Res.drawable.bot_avatar_1 and looking up "bot_avatar_1" in the collected map both return
 * the object built by the delegate above.
 */
public val Res.drawable.bot_avatar_1: DrawableResource by bot_avatar_1Delegate

private val bot_avatar_2Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bot_avatar_2",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bot_avatar_2.xml", -1, -1),
        )
      )
    }

public val Res.drawable.bot_avatar_2: DrawableResource by bot_avatar_2Delegate

private val bot_avatar_3Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bot_avatar_3",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bot_avatar_3.xml", -1, -1),
        )
      )
    }

public val Res.drawable.bot_avatar_3: DrawableResource by bot_avatar_3Delegate

private val bot_avatar_4Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bot_avatar_4",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bot_avatar_4.xml", -1, -1),
        )
      )
    }

public val Res.drawable.bot_avatar_4: DrawableResource by bot_avatar_4Delegate

/**
 * bot_avatar_5 ends that run; there is no bot_avatar_0 or bot_avatar_6, so the valid digits are
 * exactly 1 to 5.
 */
private val bot_avatar_5Delegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bot_avatar_5",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bot_avatar_5.xml", -1, -1),
        )
      )
    }

public val Res.drawable.bot_avatar_5: DrawableResource by bot_avatar_5Delegate

/**
 * bowling_cover sorts after the bot_avatar group because keys compare as strings: "bot" comes
 * before "bow" since 't' precedes 'w'. That is also why the two cover entries are split by the bot
 * avatars.
 */
private val bowling_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:bowling_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/bowling_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.bowling_cover: DrawableResource by bowling_coverDelegate

/**
 * The id string, the path and the map key are separate literals from the property name. Renaming
 * the property alone would leave all three on the old name, and the map key would no longer match
 * the property.
 */
private val club_arsenalDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_arsenal",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_arsenal.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_arsenal: DrawableResource by club_arsenalDelegate

private val club_barcelonaDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_barcelona",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_barcelona.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_barcelona: DrawableResource by club_barcelonaDelegate

private val club_bayernDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_bayern",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_bayern.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_bayern: DrawableResource by club_bayernDelegate

private val club_chelseaDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_chelsea",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_chelsea.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_chelsea: DrawableResource by club_chelseaDelegate

private val club_esteghlalDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_esteghlal",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_esteghlal.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_esteghlal: DrawableResource by club_esteghlalDelegate

private val club_interDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_inter",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_inter.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_inter: DrawableResource by club_interDelegate

private val club_juventusDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_juventus",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_juventus.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_juventus: DrawableResource by club_juventusDelegate

private val club_liverpoolDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_liverpool",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_liverpool.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_liverpool: DrawableResource by club_liverpoolDelegate

private val club_mancityDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_mancity",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_mancity.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_mancity: DrawableResource by club_mancityDelegate

private val club_manutdDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_manutd",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_manutd.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_manutd: DrawableResource by club_manutdDelegate

private val club_milanDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_milan",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_milan.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_milan: DrawableResource by club_milanDelegate

private val club_perspolisDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_perspolis",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_perspolis.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_perspolis: DrawableResource by club_perspolisDelegate

private val club_psgDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_psg",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_psg.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_psg: DrawableResource by club_psgDelegate

private val club_realmadridDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_realmadrid",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_realmadrid.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_realmadrid: DrawableResource by club_realmadridDelegate

private val club_sepahanDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_sepahan",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_sepahan.png", -1, -1),
        )
      )
    }

public val Res.drawable.club_sepahan: DrawableResource by club_sepahanDelegate

private val club_tractorDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:club_tractor",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/club_tractor.png", -1, -1),
        )
      )
    }

/**
 * club_tractor is the last club_ entry. All sixteen club_ delegates lie between bowling_cover and
 * cup_pong_cover, in string order.
 */
public val Res.drawable.club_tractor: DrawableResource by club_tractorDelegate

private val cup_pong_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:cup_pong_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/cup_pong_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.cup_pong_cover: DrawableResource by cup_pong_coverDelegate

private val darts_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:darts_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/darts_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.darts_cover: DrawableResource by darts_coverDelegate

/**
 * Underscores in the name carry straight into the id, the key and the file name:
 * "drawable:dots_and_boxes_cover", "dots_and_boxes_cover" and "drawable/dots_and_boxes_cover.png".
 * Only in the property name do they form part of a Kotlin identifier.
 */
private val dots_and_boxes_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:dots_and_boxes_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/dots_and_boxes_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.dots_and_boxes_cover: DrawableResource by dots_and_boxes_coverDelegate

private val exploding_kittens_coverDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:exploding_kittens_cover",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/exploding_kittens_cover.png", -1, -1),
        )
      )
    }

public val Res.drawable.exploding_kittens_cover: DrawableResource by exploding_kittens_coverDelegate

/**
 * Every fi_rr_ delegate points at an .xml file, so each is drawn through the vector route noted at
 * bot_avatar_1. A .png saved under the same stem would not match this path.
 */
private val fi_rr_arrow_rightDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_arrow_right",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_arrow_right.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_arrow_right: DrawableResource by fi_rr_arrow_rightDelegate

private val fi_rr_bankDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_bank",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_bank.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_bank: DrawableResource by fi_rr_bankDelegate

private val fi_rr_checkDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_check",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_check.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_check: DrawableResource by fi_rr_checkDelegate

private val fi_rr_commentDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_comment",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_comment.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_comment: DrawableResource by fi_rr_commentDelegate

private val fi_rr_cross_circleDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_cross_circle",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_cross_circle.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_cross_circle: DrawableResource by fi_rr_cross_circleDelegate

private val fi_rr_cross_smallDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_cross_small",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_cross_small.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_cross_small: DrawableResource by fi_rr_cross_smallDelegate

private val fi_rr_eyeDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_eye",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_eye.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_eye: DrawableResource by fi_rr_eyeDelegate

/**
 * fi_rr_eye and fi_rr_eye_crossed are separate entries with separate delegates. Nothing here links
 * them, so each is built on its own first read and cached independently.
 */
private val fi_rr_eye_crossedDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_eye_crossed",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_eye_crossed.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_eye_crossed: DrawableResource by fi_rr_eye_crossedDelegate

private val fi_rr_homeDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_home",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_home.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_home: DrawableResource by fi_rr_homeDelegate

private val fi_rr_lockDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_lock",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_lock.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_lock: DrawableResource by fi_rr_lockDelegate

private val fi_rr_mobileDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_mobile",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_mobile.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_mobile: DrawableResource by fi_rr_mobileDelegate

private val fi_rr_pencilDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_pencil",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_pencil.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_pencil: DrawableResource by fi_rr_pencilDelegate

private val fi_rr_phone_callDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_phone_call",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_phone_call.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_phone_call: DrawableResource by fi_rr_phone_callDelegate

private val fi_rr_refreshDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_refresh",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_refresh.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_refresh: DrawableResource by fi_rr_refreshDelegate

private val fi_rr_settingsDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_settings",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_settings.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_settings: DrawableResource by fi_rr_settingsDelegate

/**
 * fi_rr_check and fi_rr_shield_check are distinct keys. A lookup must use the full name, since no
 * code here strips the prefix or matches by suffix.
 */
private val fi_rr_shield_checkDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_shield_check",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_shield_check.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_shield_check: DrawableResource by fi_rr_shield_checkDelegate

private val fi_rr_sign_out_altDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_sign_out_alt",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_sign_out_alt.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_sign_out_alt: DrawableResource by fi_rr_sign_out_altDelegate

private val fi_rr_userDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_user",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_user.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_user: DrawableResource by fi_rr_userDelegate

private val fi_rr_wifi_altDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:fi_rr_wifi_alt",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/fi_rr_wifi_alt.xml", -1, -1),
        )
      )
    }

public val Res.drawable.fi_rr_wifi_alt: DrawableResource by fi_rr_wifi_altDelegate

/**
 * flag_ar closes the table. It is the only flag_ entry, and its image is a .png, so unlike the
 * fi_rr_ icons just above it is decoded as a bitmap.
 */
private val flag_arDelegate: Lazy<DrawableResource> = lazy {
      DrawableResource(
        "drawable:flag_ar",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/flag_ar.png", -1, -1),
        )
      )
    }

/**
 * This is the last public accessor. It brings the total to 100 properties on Res.drawable,
 * matching the 100 keys the collect function writes, so adding a drawable means adding a delegate,
 * a property and a put line together.
 */
public val Res.drawable.flag_ar: DrawableResource by flag_arDelegate
