/*
 * Open Fragment subclass with no added behavior, for app fragments to extend.
 */
package com.example.cx.psofficialvisitor.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment()
