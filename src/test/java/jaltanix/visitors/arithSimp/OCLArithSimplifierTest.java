package jaltanix.visitors.arithSimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.OCL;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.RealLiteralExp;
import org.eclipse.ocl.helper.OCLHelper;
import org.junit.Test;

public class OCLArithSimplifierTest {

	private final OCL ocl = OCL.newInstance();

	/**
	 * Parses the query on EClass and sends it through the Ecore simplifier.
	 */
	private OCLExpression<EClassifier> simplify(String query) throws Exception {
		OCLHelper<EClassifier, ?, ?, Constraint> helper = ocl.createOCLHelper();
		helper.setContext(EcorePackage.Literals.ECLASS);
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
		assertEquals(3.0, evaluate(res));
	}
}
