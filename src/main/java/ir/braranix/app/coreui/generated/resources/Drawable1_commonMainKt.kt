/*
 * Describes a fixed catalog of image files for the Compose Multiplatform resource API: each entry
 * is a lazily built DrawableResource whose id is "drawable:" plus its name and whose single
 * variant points at a file under the MD prefix. Nothing is read from disk here; these objects only
 * record where each file sits, and the library loads the bytes when a composable asks for one. The
 * collector function at the end copies every entry into a map supplied by the caller, keyed by
 * bare name, and in doing so forces each lazy property to build. The file-level opt-in to
 * InternalResourceApi lets this code call the DrawableResource and ResourceItem constructors,
 * which that annotation marks as internal.
 */
@file:OptIn(InternalResourceApi::class)

package ir.braranix.app.coreui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix for every path below. It ends with a slash because each path is joined to it by plain
 * string templating. For example, "${MD}drawable/icon.png" becomes
 * "composeResources/ir.braranix.app.coreui.generated.resources/drawable/icon.png". Changing it moves
 * every drawable in this file at once, so it must match the folder the resource files are packaged
 * under.
 */
private const val MD: String = "composeResources/ir.braranix.app.coreui.generated.resources/"

/**
 * Extension property on Res.drawable, so call sites read Res.drawable.flag_be. The lazy delegate
 * builds the DrawableResource on the first read and hands back that same instance on every later
 * read. Kotlin's default lazy is synchronized, so two threads reading it for the first time at
 * once still get one object. Every other property in this file uses this same pattern and differs
 * only in its name and file path.
 */
public val Res.drawable.flag_be: DrawableResource by lazy {
  // The id and the path must stay in step with the property name: the id is "drawable:" plus the
  // name, and the path is MD + "drawable/" + name + extension. The set holds one ResourceItem with
  // an empty qualifier set, which makes it a single default variant with no locale, theme or
  // density qualifier, so the same file is picked in every environment. The two -1 arguments are
  // the offset and size, and with both at -1 the library reads the whole file instead of a slice
  // of it.
  DrawableResource(
    "drawable:flag_be",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_be.png", -1, -1),
    )
  )
}

/**
 * Same shape as flag_be. Adding another flag means copying one of these blocks, changing the name
 * in the property, the id and the file path, and adding a matching map.put line in the collector
 * below.
 */
public val Res.drawable.flag_br: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_br",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_br.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_co: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_co",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_co.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_de: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_de",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_de.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_eg: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_eg",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_eg.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_es: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_es",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_es.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_fr: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_fr",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_fr.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_gb: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_gb",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_gb.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_hr: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_hr",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_hr.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_ir: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_ir",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_ir.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_it: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_it",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_it.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_jp: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_jp",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_jp.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_kr: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_kr",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_kr.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_ma: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_ma",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_ma.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_mx: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_mx",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_mx.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_nl: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_nl",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_nl.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_pt: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_pt",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_pt.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_ru: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_ru",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_ru.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_sa: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_sa",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_sa.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_tr: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_tr",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_tr.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_us: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_us",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_us.png", -1, -1),
    )
  )
}

public val Res.drawable.flag_uy: DrawableResource by lazy {
  DrawableResource(
    "drawable:flag_uy",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/flag_uy.png", -1, -1),
    )
  )
}

public val Res.drawable.icon: DrawableResource by lazy {
  DrawableResource(
    "drawable:icon",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/icon.png", -1, -1),
    )
  )
}

public val Res.drawable.mar_o_pele_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:mar_o_pele_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/mar_o_pele_cover.png", -1, -1),
    )
  )
}

public val Res.drawable.mench_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:mench_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/mench_cover.png", -1, -1),
    )
  )
}

public val Res.drawable.othello_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:othello_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/othello_cover.png", -1, -1),
    )
  )
}

/**
 * The board and the cover for raz_jangal are separate resources, each with its own lazy object, so
 * reading the cover neither builds nor loads the board.
 */
public val Res.drawable.raz_jangal_board: DrawableResource by lazy {
  DrawableResource(
    "drawable:raz_jangal_board",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/raz_jangal_board.png", -1, -1),
    )
  )
}

public val Res.drawable.raz_jangal_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:raz_jangal_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/raz_jangal_cover.png", -1, -1),
    )
  )
}

public val Res.drawable.soccer_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:soccer_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/soccer_cover.png", -1, -1),
    )
  )
}

public val Res.drawable.takhte_cover: DrawableResource by lazy {
  DrawableResource(
    "drawable:takhte_cover",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/takhte_cover.png", -1, -1),
    )
  )
}

/**
 * The tile and wide covers are two unrelated resources to the library, not two variants of one:
 * each has its own id and a single unqualified item, so code must name the one it wants.
 */
public val Res.drawable.titanic_cover_tile: DrawableResource by lazy {
  DrawableResource(
    "drawable:titanic_cover_tile",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/titanic_cover_tile.png", -1, -1),
    )
  )
}

public val Res.drawable.titanic_cover_wide: DrawableResource by lazy {
  DrawableResource(
    "drawable:titanic_cover_wide",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/titanic_cover_wide.png", -1, -1),
    )
  )
}

/**
 * This path ends in .xml, unlike the .png entries above. Compose's painterResource treats a path
 * ending in .xml as a vector drawable rather than a bitmap, so changing the extension changes how
 * the file is decoded. The same holds for every treasure entry.
 */
public val Res.drawable.treasure_01: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_01",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_01.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_02: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_02",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_02.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_03: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_03",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_03.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_04: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_04",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_04.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_05: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_05",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_05.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_06: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_06",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_06.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_07: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_07",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_07.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_08: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_08",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_08.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_09: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_09",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_09.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_10: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_10",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_10.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_11: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_11",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_11.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_12: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_12",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_12.xml", -1, -1),
    )
  )
}

public val Res.drawable.treasure_13: DrawableResource by lazy {
  DrawableResource(
    "drawable:treasure_13",
    setOf(
      ResourceItem(
        setOf(),
        "${MD}drawable/treasure_13.xml", -1, -1),
    )
  )
}

/**
 * Fills the caller's map with every drawable declared in this file, keyed by the name without the
 * "drawable:" prefix. The map belongs to the caller and this function only adds to it. It reads no
 * files; it only gathers the resource descriptors so they can be found by name at runtime.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable1Resources(map: MutableMap<String, DrawableResource>) {
  // Reading each property here runs its lazy initializer, so once this call returns, every
  // descriptor in the file has been built, even those no screen has used yet.
  map.put("flag_be", Res.drawable.flag_be)
  map.put("flag_br", Res.drawable.flag_br)
  map.put("flag_co", Res.drawable.flag_co)
  map.put("flag_de", Res.drawable.flag_de)
  map.put("flag_eg", Res.drawable.flag_eg)
  map.put("flag_es", Res.drawable.flag_es)
  map.put("flag_fr", Res.drawable.flag_fr)
  map.put("flag_gb", Res.drawable.flag_gb)
  map.put("flag_hr", Res.drawable.flag_hr)
  map.put("flag_ir", Res.drawable.flag_ir)
  map.put("flag_it", Res.drawable.flag_it)
  map.put("flag_jp", Res.drawable.flag_jp)
  map.put("flag_kr", Res.drawable.flag_kr)
  map.put("flag_ma", Res.drawable.flag_ma)
  map.put("flag_mx", Res.drawable.flag_mx)
  map.put("flag_nl", Res.drawable.flag_nl)
  map.put("flag_pt", Res.drawable.flag_pt)
  map.put("flag_ru", Res.drawable.flag_ru)
  map.put("flag_sa", Res.drawable.flag_sa)
  map.put("flag_tr", Res.drawable.flag_tr)
  map.put("flag_us", Res.drawable.flag_us)
  map.put("flag_uy", Res.drawable.flag_uy)
  // Keys are plain names such as "icon", not the "drawable:icon" ids stored inside the resources,
  // so a lookup in this map by id string finds nothing.
  map.put("icon", Res.drawable.icon)
  map.put("mar_o_pele_cover", Res.drawable.mar_o_pele_cover)
  map.put("mench_cover", Res.drawable.mench_cover)
  map.put("othello_cover", Res.drawable.othello_cover)
  map.put("raz_jangal_board", Res.drawable.raz_jangal_board)
  map.put("raz_jangal_cover", Res.drawable.raz_jangal_cover)
  map.put("soccer_cover", Res.drawable.soccer_cover)
  map.put("takhte_cover", Res.drawable.takhte_cover)
  map.put("titanic_cover_tile", Res.drawable.titanic_cover_tile)
  map.put("titanic_cover_wide", Res.drawable.titanic_cover_wide)
  // Each treasure key matches its property name exactly, including the zero-padded number, so
  // "treasure_1" would not be found.
  map.put("treasure_01", Res.drawable.treasure_01)
  map.put("treasure_02", Res.drawable.treasure_02)
  map.put("treasure_03", Res.drawable.treasure_03)
  map.put("treasure_04", Res.drawable.treasure_04)
  map.put("treasure_05", Res.drawable.treasure_05)
  map.put("treasure_06", Res.drawable.treasure_06)
  map.put("treasure_07", Res.drawable.treasure_07)
  map.put("treasure_08", Res.drawable.treasure_08)
  map.put("treasure_09", Res.drawable.treasure_09)
  map.put("treasure_10", Res.drawable.treasure_10)
  map.put("treasure_11", Res.drawable.treasure_11)
  map.put("treasure_12", Res.drawable.treasure_12)
  // MutableMap.put replaces any earlier value stored under the same key, so if the caller's map
  // already holds one of these names, the entry from this file takes its place. The 45 keys added
  // here are all distinct, so none of them replaces another within this call.
  map.put("treasure_13", Res.drawable.treasure_13)
}
