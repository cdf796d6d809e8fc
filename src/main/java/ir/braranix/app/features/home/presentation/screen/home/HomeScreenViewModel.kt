package ir.braranix.app.features.home.presentation.screen.home

// Games that have an offline mode.
val OFFLINE_GAME_IDS = setOf(
    "raz_jangal",
    "mench",
    "mench_6",
    "mar_o_pele",
    "othello",
    "cup_pong",
    "basketball",
    "bowling",
    "soccer",
    "dots_and_boxes",
    "exploding_kittens",
)

// Games that can only be played offline.
val OFFLINE_ONLY_GAME_IDS: Set<String> = emptySet()
