/*
 * Checks the cloner, and the simplifier's handling of let expressions and constraints, on both the
 * Ecore and the UML bindings. The clone tests compare the copy with the source by identity,
 * printed text and evaluated value, then check the source again to show that cloning left it
 * unchanged. The constraint tests call visitConstraint directly and treat the container of the
 * returned specification as the copied constraint. They then check the copy and, for Ecore, the
 * unchanged original against the context.
 */
package jaltanix.visitors.arithSimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.OCL;
import org.eclipse.ocl.expressions.IntegerLiteralExp;
import org.eclipse.ocl.expressions.LetExp;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.expressions.OperationCallExp;
import org.eclipse.ocl.helper.OCLHelper;
import org.eclipse.ocl.utilities.ExpressionInOCL;
import org.eclipse.uml2.uml.Classifier;
import org.junit.Test;

public class OCLClonerTest {

	private final OCL ocl = OCL.newInstance();

	/**
	 * The EOperation type argument lets the helper take the operation context set in
	 * clonesMessageWithUnspecifiedValue.
	 */
	private OCLHelper<EClassifier, EOperation, ?, Constraint> helper() {
		OCLHelper<EClassifier, EOperation, ?, Constraint> helper = ocl.createOCLHelper();
		helper.setContext(EcorePackage.Literals.ECLASS);
		return helper;
	}

	@Test
	public void clonesEcoreExpression() throws Exception {
		OCLExpression<EClassifier> expr = helper().createQuery(
				"let n : Integer = self.name.size() in Sequence{1, 2}->collect(i | i * n)->sum()");
		String text = expr.toString();
		OCLExpression<EClassifier> res = (OCLExpression<EClassifier>) expr.accept(OCLCloner.getEcoreVersion());
		assertNotSame(expr, res);
		assertEquals(text, res.toString());
		// Self's name "EClass" has 6 characters, so collect gives 6 and 12, and their sum is 18.
		assertEquals(18, ocl.evaluate(EcorePackage.Literals.ECLASS, res));
		// The source is checked again after cloning to show that the visit did not change it.
		assertEquals(text, expr.toString());
		assertEquals(18, ocl.evaluate(EcorePackage.Literals.ECLASS, expr));
	}

	@Test
	public void clonesUMLExpression() throws Exception {
		OCLExpression<Classifier> expr = UMLSetup.helper().createQuery(
				"let x : Integer = 2 in Sequence{1, x}->collect(i | i * x)->sum()");
		OCLExpression<Classifier> res = (OCLExpression<Classifier>) expr.accept(OCLCloner.getUML2Version());
		assertNotSame(expr, res);
		assertEquals(expr.toString(), res.toString());
		// With x = 2, collect maps Sequence{1, 2} to 2 and 4, and their sum is 6.
		assertEquals(6, UMLSetup.OCL_UML.evaluate(UMLSetup.PERSON, res));
	}

	@Test
	public void clonesMessageWithUnspecifiedValue() throws Exception {
		OCLHelper<EClassifier, EOperation, ?, Constraint> helper = helper();
		// An operation context is needed because the message expression with ^ is only parsed in a
		// postcondition; the ? argument is an unspecified value.
		helper.setOperationContext(EcorePackage.Literals.ECLASS, EcorePackage.Literals.ECLASS___GET_FEATURE_COUNT);
		Constraint post = helper.createPostcondition("self^getEStructuralFeature(?)");
		OCLExpression<EClassifier> body = post.getSpecification().getBodyExpression();
		// Only the printed text is compared, because the message expression is not evaluated here.
		assertEquals(body.toString(), body.accept(OCLCloner.getEcoreVersion()).toString());
	}

	@Test
	public void letPartsAreVisited() throws Exception {
		LetExp<EClassifier, ?> res = (LetExp<EClassifier, ?>) helper().createQuery(
				"let x : Integer = 1 + 1 in x * (2 + 3)").accept(OCLArithSimplifier.getEcoreVersion());
		// The let variable's initializer 1 + 1 should fold to 2, which shows the variable part is
		// visited.
		assertEquals(2, ((IntegerLiteralExp<?>) res.getVariable().getInitExpression()).getIntegerSymbol().intValue());
		OperationCallExp<?, ?> in = (OperationCallExp<?, ?>) res.getIn();
		// The body keeps the x * call, because x is not a literal, while its argument 2 + 3 folds
		// to 5.
		assertEquals(5, ((IntegerLiteralExp<?>) in.getArgument().get(0)).getIntegerSymbol().intValue());
	}

	@Test
	public void copiesAndFoldsEcoreConstraint() throws Exception {
		Constraint inv = helper().createInvariant("self.name.size() > 1 + 2");
		ExpressionInOCL<EClassifier, ?> spec = (ExpressionInOCL<EClassifier, ?>) OCLArithSimplifier.getEcoreVersion().visitConstraint(inv);
		assertEquals("self.name.size().>(3)", spec.getBodyExpression().toString());
		// The copied constraint is found as the container of the returned specification, not as a
		// return value.
		Constraint copy = (Constraint) spec.eContainer();
		assertNotSame(inv, copy);
		assertTrue(ocl.check(EcorePackage.Literals.ECLASS, copy));
		assertTrue(ocl.check(EcorePackage.Literals.ECLASS, inv));
		// The original keeps its unfolded body, and it still holds, because 6 > 3.
		assertEquals("self.name.size().>(1.+(2))", inv.getSpecification().getBodyExpression().toString());
	}

	@Test
	public void copiesAndFoldsUMLConstraint() throws Exception {
		org.eclipse.uml2.uml.Constraint inv = UMLSetup.helper().createInvariant("1 + 2 = 3");
		ExpressionInOCL<Classifier, ?> spec = (ExpressionInOCL<Classifier, ?>) OCLArithSimplifier.getUML2Version().visitConstraint(inv);
		// Only the left side 1 + 2 changes, becoming 3, and the right literal stays 3.
		assertEquals("3.=(3)", spec.getBodyExpression().toString());
		org.eclipse.uml2.uml.Constraint copy = (org.eclipse.uml2.uml.Constraint) spec.eContainer();
		assertNotSame(inv, copy);
		assertTrue(UMLSetup.OCL_UML.check(UMLSetup.PERSON, copy));
	}
}
