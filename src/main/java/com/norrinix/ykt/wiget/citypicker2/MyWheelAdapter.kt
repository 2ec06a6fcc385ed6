package com.norrinix.ykt.wiget.citypicker2

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter

/**
 * Empty data makes getItem throw for every index, because the last branch reads data[-1].
 */
class MyWheelAdapter<T>(data:List<T>):ArrayWheelAdapter<T>(data) {
    internal var data=data

    // Out-of-range indices are clamped to the first or last item
    override fun getItem(index:Int):T?{
        return if(index>=0&&index<data.size){
            data[index]
        }else if(index<0){
            data[0]
        }else if(index>=data.size ){
            data[data.size-1]
        }else{
            null
        }
    }
}
