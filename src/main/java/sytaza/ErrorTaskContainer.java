/*
 * Checks a problem set against one expected error: each reported diagnostic is printed and must
 * match the set category and kind, and the diagnostic count must equal size().
 */
package sytaza;

public class ErrorTaskContainer {
	// the category and the kind of the expected error, as the build file declares them
	private String category;
	private int kind;

	public void setCategory(String category) { this.category = category; }
	public void setKind(int kind) { this.kind = kind; }

	public void checkErrors(ErrorHandler problems) {

		ErrorTaskContainer[] expectedErrors = new ErrorTaskContainer[this.size()];

		this.fill(expectedErrors);

		int error = -1;
		int end = problems.last;

		Diagnostic[] knownErrors = problems.errors;
		
		char[][] sources = problems.sources;
		String[] sourceNames = problems.sourceNames;

		// Runs i from 0 through last inclusive, so last is the index of the final diagnostic and
		// -1 means none.
		for (int i = -1; ++i <= end;) {
			Diagnostic el = knownErrors[i];
			problems.printError(System.out, el, i, sources[i], sourceNames[i]);
			error++;
			if (!el.severity().equals(category))
				throw new java.lang.RuntimeException("Invalid Error Category ("
						+ el.severity() + ", expected " + category + ")");
			if (el.code != kind)
				throw new java.lang.RuntimeException(
						"Invalid Error Kind (" + el.code + ", expected " + kind + ")");
		}
		// error ends at count minus one; with size() of 1, two diagnostics give 2 and throw, and
		// none gives 0 and throws.
		if (error + 1 != expectedErrors.length)
			throw new java.lang.RuntimeException(
					"Too many declared expected errors");
	}

	public int size() {
		return 1;
	}

	public void fill(Object[] expectedErrors, int offset) {
		java.lang.System.arraycopy(new ErrorTaskContainer[] { this }, 0, expectedErrors, offset,
				1);
	}

	public void fill(Object[] expectedErrors) {
		fill(expectedErrors, 0);
	}
}
