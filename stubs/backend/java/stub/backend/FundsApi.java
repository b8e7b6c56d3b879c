package stub.backend;

/** The calls of funds, recharge, withdrawal, statement, bank cards, and messages. */
class FundsApi {

	static void register(final Backend backend) {
		final Store store = backend.store;
	}
}
