package ir.braranix.app.features.messages.presentation.screen.privateChat
