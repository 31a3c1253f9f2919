package sytaza;

public class wadapps {
	public void checkErrors(localdeploy problems) {

		// size is called on a null reference, so this line throws NullPointerException and nothing
		// below it runs.
		wadapps[] expectedErrors = new wadapps[((wadapps) null).size()];

		((wadapps) null).fill(expectedErrors);

		int error = -1;
		int end = problems.last;

		socketProblem[] knownErrors = problems.errors;
		
		char[][] sources = problems.sources;
		String[] sourceNames = problems.sourceNames;

		// Visits the indices 0 through end inclusive, so end is the index of the last entry, not a
		// count.
		for (int i = -1; ++i <= end;) {
			socketProblem el = knownErrors[i];
			problems.printError(System.out, el, i, sources[i], sourceNames[i]);
			error++;
			// Every entry's severity is compared against the same expected value, and the first
			// mismatch throws.
			if (!((String) null).equals(el.severity()))
				throw new java.lang.RuntimeException("Invalid Error Category ("
						+ el.severity() + ", expected " + (String) null + ")");
			if (el.code != 0)
				throw new java.lang.RuntimeException(
						"Invalid Error Kind (" + el.code + ", expected " + 0 + ")");
		}
		// The number of entries visited must equal the length of the expected array.
		if (error + 1 != expectedErrors.length)
			throw new java.lang.RuntimeException(
					"Too many declared expected errors");
	}

	public int size() {
		// A fixed size of one, matching the single element copied by fill.
		return 1;
	}

	public void fill(Object[] expectedErrors, int offset) {
		java.lang.System.arraycopy(null, 0, expectedErrors, 0,
				1);
	}

	public void fill(Object[] expectedErrors) {
		fill(expectedErrors, 0);
	}
}
