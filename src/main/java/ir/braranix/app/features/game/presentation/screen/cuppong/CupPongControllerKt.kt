package ir.braranix.app.features.game.presentation.screen.cuppong
