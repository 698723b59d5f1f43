/*
 * Runs the listed suspend calls in order, each awaited before the next.
 */
package app.repo.net

/** 依次执行列表中的网络请求 */
internal class Zip2Continuation(
	private val list: List<suspend () -> Unit>
) : suspend () -> Unit {
	override suspend fun invoke() {
		// An empty list does nothing, and if one call throws, the later ones are skipped.
		for (fun_runNet in list) {
			fun_runNet()
		}
	}
}
