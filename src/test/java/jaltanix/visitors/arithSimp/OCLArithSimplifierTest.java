/*
 * Checks the arithmetic simplifier on parsed OCL queries. Each Ecore test parses a query on EClass
 * through simplify, then checks the folded tree's node type, its printed form and, through
 * evaluate, the value OCL computes for it. One OCL instance does both the parsing and the
 * evaluation, so the invalid value compared in the zero-divisor cases comes from the same standard
 * library that produced it. One test uses the UML binding through UMLSetup instead.
 */
package jaltanix.visitors.arithSimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.OCL;
import org.eclipse.ocl.expressions.IntegerLiteralExp;
import org.eclipse.ocl.expressions.InvalidLiteralExp;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.OperationCallExp;
import org.eclipse.ocl.expressions.RealLiteralExp;
import org.eclipse.ocl.helper.OCLHelper;
import org.eclipse.uml2.uml.Classifier;
import org.junit.Test;

public class OCLArithSimplifierTest {

	private final OCL ocl = OCL.newInstance();

	/**
	 * Parses the query on EClass and sends it through the Ecore simplifier.
	 */
	private OCLExpression<EClassifier> simplify(String query) throws Exception {
		// A new helper on each call keeps every query parsed against the EClass context alone.
		OCLHelper<EClassifier, ?, ?, Constraint> helper = ocl.createOCLHelper();
		helper.setContext(EcorePackage.Literals.ECLASS);
		// The cast relies on the simplifier returning an expression for a parsed query.
		return (OCLExpression<EClassifier>) helper.createQuery(query).accept(OCLArithSimplifier.getEcoreVersion());
	}

	private Object evaluate(OCLExpression<EClassifier> expr) {
		return ocl.evaluate(EcorePackage.Literals.ECLASS, expr);
	}

	@Test
	public void foldsRealProductOnEcore() throws Exception {
		OCLExpression<EClassifier> res = simplify("1.5 * 2");
		assertTrue(res instanceof RealLiteralExp);
		assertEquals("3.0", res.toString());
		// The folded literal should evaluate to a Double equal to 3.0, compared after autoboxing.
		assertEquals(3.0, evaluate(res));
	}

	@Test
	public void foldsIntegersOnEcore() throws Exception {
		OCLExpression<EClassifier> res = simplify("(1 + 2) * 3");
		assertEquals(9, ((IntegerLiteralExp<?>) res).getIntegerSymbol().intValue());
		assertEquals("9", res.toString());
		assertEquals(9, evaluate(res));
	}

	@Test
	public void foldsIntegerDivOnUML() throws Exception {
		OCLExpression<Classifier> res = (OCLExpression<Classifier>) UMLSetup.helper().createQuery("7.div(2)")
				.accept(OCLArithSimplifier.getUML2Version());
		assertEquals("3", res.toString());
		assertEquals(3, UMLSetup.OCL_UML.evaluate(UMLSetup.PERSON, res));
	}

	@Test
	public void foldingRules() throws Exception {
		// integer / gives a real, and a mixed pair widens its integer side
		assertEquals(3.5, ((RealLiteralExp<?>) simplify("7 / 2")).getRealSymbol(), 0.0);
		assertEquals(3.5, ((RealLiteralExp<?>) simplify("1 + 2.5")).getRealSymbol(), 0.0);
		// integers fold as OCL evaluates them, past the int range
		assertEquals(10000000000L, evaluate(simplify("100000 * 100000")));
		// 65536 * 65536 = 4294967296, and div 2 gives 2147483648, one past the int maximum, so the
		// intermediate product must not be held as an int.
		assertEquals(2147483648L, evaluate(simplify("(65536 * 65536).div(2)")));
		// a zero divisor gives invalid
		for (String query : new String[] {"3 / 0", "3.div(0)", "1.5 / 0"}) {
			OCLExpression<EClassifier> res = simplify(query);
			assertTrue(query, res instanceof InvalidLiteralExp);
			// The expected value is the invalid object of the same environment's standard library.
			assertEquals(query, ocl.getEnvironment().getOCLStandardLibrary().getInvalid(), evaluate(res));
		}
		// a non-literal operand keeps the call, while its literal parts fold
		OCLExpression<EClassifier> call = simplify("self.name.size() + (1 + 2)");
		assertTrue(call instanceof OperationCallExp);
		// The printed form keeps the size() call on the left and shows only the right operand
		// folded to 3.
		assertEquals("self.name.size().+(3)", call.toString());
		// Self is the EClass classifier, whose name "EClass" has 6 characters, so 6 + 3 gives 9.
		assertEquals(9, evaluate(call));
		// a folded literal keeps its type inside a further call
		assertEquals(3, evaluate(simplify("(1.5 + 2.0).floor()")));
		assertEquals(true, evaluate(simplify("(1 + 2.5) < 4")));
		// 7 / 2 folds to the Real 3.5, and floor() gives 3.
		assertEquals(3, evaluate(simplify("(7 / 2).floor()")));
		assertEquals(3, evaluate(simplify("(7.div(2)).abs()")));
	}
}
