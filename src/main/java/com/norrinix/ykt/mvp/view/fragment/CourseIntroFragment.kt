/*
 * Shows a course introduction made of three optional HTML text sections and an optional teacher
 * card. newInstance stores seven strings in the arguments bundle, and the overridden setArguments
 * copies them into fields at the moment the arguments are assigned. onCreateView then inflates the
 * layout and initData fills it. An empty string hides that section's views instead of showing
 * blank text.
 */
package com.norrinix.ykt.mvp.view.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norrinix.R

import edu.melvora.swant.baselib.common.base.BaseFragment
import edu.melvora.swant.util.LogUtils

class CourseIntroFragment: BaseFragment() {
    /**
     * Root view, null until onCreateView; every lookup uses ?. and so does nothing while it is
     * null.
     */
    var v: View? = null
    var intro: String = ""
    var earning: String = ""
    var learn_object: String = ""
    var teacher_thumb: String = ""
    var teacher_name: String = ""
    var teacher_handle: String = ""
    var teacher_id: String = ""
    /**
     * All seven keys must be present with non-null values, since each !! throws a
     * NullPointerException otherwise.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        intro = args?.getString("intro")!!
        earning = args?.getString("earning")!!
        learn_object = args?.getString("learn_object")!!
        teacher_thumb = args?.getString("teacher_thumb")!!
        teacher_name = args?.getString("teacher_name")!!
        teacher_handle = args?.getString("teacher_handle")!!
        teacher_id = args?.getString("teacher_id")!!

    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(
                R.layout.fragment_course_intro,
                container,
                false
        )
        initView()
        initData()
        return v
    }

    companion object {
        /**
         * Keys written here must match the ones read in setArguments; assigning arguments on the
         * next lines triggers that copy.
         */
        fun newInstance(intro: String,
                        earning: String,
                        learn_object: String,
                        teacher_thumb: String,
                        teacher_name: String,
                        teacher_handle: String,
                        teacher_id: String,): CourseIntroFragment {
            val fragment = CourseIntroFragment()
            val args = Bundle()
            args.putString("intro",intro)
            args.putString("earning",earning)
            args.putString("learn_object",learn_object)
            args.putString("teacher_thumb",teacher_thumb)
            args.putString("teacher_name",teacher_name)
            args.putString("teacher_handle",teacher_handle)
            args.putString("teacher_id",teacher_id)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each section follows the same rule: for example, intro "" hides mIntroNameTv, mIntroTv and
     * mIntroView2, while a non-empty value is parsed as HTML into mIntroTv.
     */
    private fun initData() {
        if (intro.length==0){
            v?.findViewById<TextView>(R.id.mIntroNameTv)?.visibility = View.GONE
            v?.findViewById<TextView>(R.id.mIntroTv)?.visibility = View.GONE
            v?.findViewById<View>(R.id.mIntroView2)?.visibility = View.GONE
        }else{
            v?.findViewById<TextView>(R.id.mIntroTv)?.text=
                    Html.fromHtml(intro)
        }

        if (earning.length==0){
            v?.findViewById<TextView>(R.id.mLearnIncomeNameTv)?.visibility = View.GONE
            v?.findViewById<TextView>(R.id.mLearnIncomeTv)?.visibility = View.GONE
            v?.findViewById<View>(R.id.mLearnIncomeView2)?.visibility = View.GONE
        }else{
            LogUtils.e("TAG===========$earning")
            v?.findViewById<TextView>(R.id.mLearnIncomeTv)?.text= Html.fromHtml(earning)
        }

        if (learn_object.length==0){
            v?.findViewById<TextView>(R.id.mLearnObjectNameTv)?.visibility = View.GONE
            v?.findViewById<TextView>(R.id.mLearnObjectTv)?.visibility = View.GONE
            v?.findViewById<View>(R.id.mLearnObjectView)?.visibility = View.GONE
        }else{
            v?.findViewById<TextView>(R.id.mLearnObjectTv)?.text= Html.fromHtml(learn_object)
        }

        // The teacher card depends only on teacher_id: an empty id hides it even when a name is
        // set.
        if (teacher_id.length == 0) {
            v?.findViewById<View>(R.id.mLearnObjectView)?.visibility = View.GONE
            v?.findViewById<TextView>(R.id.mTeacherTv0)?.visibility = View.GONE
            v?.findViewById<LinearLayout>(R.id.mTeacherLl)?.visibility = View.GONE
        } else {
            v?.findViewById<TextView>(R.id.mNameTeacherCTv)?.text = teacher_name
            v?.findViewById<TextView>(R.id.mHandleTeacherCTv)?.text = teacher_handle
            // Glide shows default_portrait until teacher_thumb loads and crops the avatar to a
            // circle; requireContext succeeds because this runs from onCreateView while the
            // fragment is attached.
            Glide.with(requireContext())
                    .load(teacher_thumb)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.default_portrait)
                            .circleCrop())
                    .into(v!!.findViewById<ImageView>(R.id.mIconCIv))
        }
    }

    private fun initView() {

    }

}
