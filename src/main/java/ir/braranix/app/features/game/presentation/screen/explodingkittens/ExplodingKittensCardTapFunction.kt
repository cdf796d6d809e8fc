/*
 * Wraps the card-tap handler as a one-argument function object. The constructor captures the state
 * that onCardTap needs: the giver, the pending action, the react, turn, alive and reinserting
 * flags, the hand, the targets, the pending-target state holder and the notification controller.
 * Each invoke passes the tapped card string to onCardTap along with those captured values. The
 * flags and references are fixed when the object is built. Of them, only pendingTargetDelegate,
 * being a MutableState, can show a value that changed afterwards.
 */
package ir.braranix.app.features.game.presentation.screen.explodingkittens

import androidx.compose.runtime.MutableState
import ir.braranix.app.coreui.overlay.notification.NotificationController
import ir.braranix.app.shared.engine.games.explodingkittens.EkLogic
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

// Reference to a local function of Content, hence the Intrinsics.Kotlin owner.
private class ExplodingKittensCardTapFunction(
    private val giver: String?,
    private val notifications: NotificationController,
    private val pend: EkLogic.Pending?,
    private val canReact: Boolean,
    private val vm: ExplodingKittensGameController,
    private val myTurn: Boolean,
    private val selfAlive: Boolean,
    private val reinserting: Boolean,
    private val hand: List<String>,
    private val targets: List<String>,
    private val pendingTargetDelegate: MutableState<String?>,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "onCardTap",
    "Content\$onCardTap(Ljava/lang/String;Lir/braranix/app/coreui/overlay/notification/NotificationController;Lir/braranix/app/shared/engine/games/explodingkittens/EkLogic\$Pending;ZLir/braranix/app/features/game/presentation/screen/explodingkittens/ExplodingKittensGameController;ZZZLjava/util/List;Ljava/util/List;Landroidx/compose/runtime/MutableState;Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * The tapped card goes last, matching the trailing Ljava/lang/String; in the signature string;
     * the arity 1 given to FunctionReferenceImpl counts this single parameter.
     */
    override fun invoke(card: String) {
        onCardTap(
            giver,
            notifications,
            pend,
            canReact,
            vm,
            myTurn,
            selfAlive,
            reinserting,
            hand,
            targets,
            pendingTargetDelegate,
            card
        )
    }
}
