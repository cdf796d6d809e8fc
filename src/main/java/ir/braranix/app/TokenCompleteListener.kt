/*
 * Resumes a suspended coroutine with the Firebase token task's result, or null if the task failed;
 * a cancelled continuation is not resumed.
 */
package ir.braranix.app

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class TokenCompleteListener(
    private val cont: CancellableContinuation<String?>,
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (cont.isActive) cont.resume(if (task.isSuccessful) task.result else null)
    }
}
