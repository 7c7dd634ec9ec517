package jaltanix.visitors.arithSimp;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.OCL;
import org.eclipse.ocl.expressions.OCLExpression;
import org.eclipse.ocl.helper.OCLHelper;
import org.eclipse.ocl.utilities.Visitable;

/**
 * Example: parses each argument as an OCL query on EClass and prints it, its clone, its
 * simplified form and that form's value on EcorePackage.Literals.ECLASS.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		OCL ocl = OCL.newInstance();
		OCLHelper<EClassifier, ?, ?, Constraint> helper = ocl.createOCLHelper();
		helper.setContext(EcorePackage.Literals.ECLASS);
		for (String query : args) {
			OCLExpression<EClassifier> expr = helper.createQuery(query);
			Visitable clone = expr.accept(OCLCloner.getEcoreVersion());
			Visitable simplified = (Visitable) expr.accept(OCLArithSimplifier.getEcoreVersion());
			Object value = ocl.evaluate(EcorePackage.Literals.ECLASS, (OCLExpression<EClassifier>) simplified);
			System.out.println(expr + "  clone: " + clone + "  simplified: " + simplified + "  value: " + value);
		}
	}
}
