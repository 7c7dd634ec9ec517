package jaltanix.visitors.arithSimp;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.helper.OCLHelper;
import org.eclipse.ocl.uml.OCL;
import org.eclipse.ocl.uml.UMLPackage;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Constraint;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * Standalone set-up of the UML binding, as a caller outside Eclipse does it: it registers what
 * the OCL UML plug-in registers in Eclipse, its metamodel and a UML environment.
 */
final class UMLSetup {

	static {
		EPackage.Registry.INSTANCE.put(UMLPackage.eNS_URI, UMLPackage.eINSTANCE);
		Environment.Registry.INSTANCE.registerEnvironment(OCL.newInstance().getEnvironment());
	}

	/** A class built with UMLFactory, the context of the helpers. */
	static final org.eclipse.uml2.uml.Class PERSON = UMLFactory.eINSTANCE.createClass();

	static final OCL OCL_UML = OCL.newInstance();

	static OCLHelper<Classifier, ?, ?, Constraint> helper() {
		OCLHelper<Classifier, ?, ?, Constraint> helper = OCL_UML.createOCLHelper();
		helper.setContext(PERSON);
		return helper;
	}
}
