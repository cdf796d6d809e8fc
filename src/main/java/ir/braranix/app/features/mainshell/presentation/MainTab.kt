package ir.braranix.app.features.mainshell.presentation
