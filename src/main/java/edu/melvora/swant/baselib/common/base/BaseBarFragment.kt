package edu.melvora.swant.baselib.common.base

/**
 * Base of the fragments whose layout carries its own title bar.
 */
abstract class BaseBarFragment : BaseFragment()
