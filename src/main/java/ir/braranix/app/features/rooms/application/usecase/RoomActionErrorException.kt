package ir.braranix.app.features.rooms.application.usecase

import ir.braranix.app.features.rooms.domain.model.RoomActionError

/**
 * Exception wrapper that carries the typed [RoomActionError]; its
 * message is the error's `messageFa`. */
class RoomActionErrorException(val error: RoomActionError) : Exception(error.messageFa)
